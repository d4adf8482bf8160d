#!/usr/bin/env bash
# Puts the classes of the AARs that Maven copied into target/aar on the class path (main AARs into
# target/classes, test-only ones into target/test-classes) and runs Debian's aapt once over the
# app's and the libraries' resources: R for the app and every library package, and the resource
# apk that Robolectric loads. aapt is skipped while its inputs are unchanged.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")" && pwd)
unpacked=$target/aar/unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
    out=$target/classes
    [ "$scope" = test ] && out=$target/test-classes
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        # A test-scope copy of a main AAR is already on the main class path.
        if [ "$scope" = test ] && [ -e "$target/aar/main/$name.aar" ]; then continue; fi
        dir=$unpacked/$name
        if [ ! -d "$dir" ]; then
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            # Exit code 11: the jar holds nothing but META-INF (support-v4 is only a bundle).
            [ -e "$jar" ] && { unzip -q -n "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
        done
        if [ "$scope" = main ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                res_args+=(-S "$dir/res")
            fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

stamp=$target/resources.apk
inputs=("$root/src/main/AndroidManifest.xml" "$root/src/main/res" "$root/src/main/assets" "$target/aar/main")
if [ -e "$stamp" ] && [ -z "$(find "${inputs[@]}" -newer "$stamp" -print -quit)" ]; then
    exit 0
fi

extra=$(IFS=:; echo "${packages[*]}")
# The app's resources come first: the first -S wins a clash (materialish-progress defines app_name).
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
    -S "$root/src/main/res" "${res_args[@]}" \
    -A "$root/src/main/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$stamp"
