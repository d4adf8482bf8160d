package com.obrilio.vod.player.utils;

import android.content.Context;
import android.os.Build;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelections;
import com.obrilio.vod.player.models.Caption;
import com.obrilio.vod.player.models.Language;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class PlayerUtils {
    public static final int DEFAULT_TIMEOUT = 20 * 1000;

    private static final CookieManager defaultCookieManager = new CookieManager();

    static {
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Converts a dp value to pixels.
     *
     * @param context The context.
     * @param dp      Value in dp
     * @return The pixel value.
     */
    public static int px(Context context, int dp) {
        if (context == null)
            return 0;

        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * @return whether the device runs API 19 (KitKat) or later
     */
    public static boolean hasKitKat() {
        int currentApiVersion = Build.VERSION.SDK_INT;
        return (currentApiVersion >= Build.VERSION_CODES.KITKAT);
    }

    /**
     * Check CookieManager instance and set it as DefaultCookieHandler
     */
    public static void setDefaultCookieManager() {
        if (CookieHandler.getDefault() != defaultCookieManager)
            CookieHandler.setDefault(defaultCookieManager);
    }

    /**
     * Read action token located in a file
     *
     * @param file Token file
     * @return Token
     */
    public static String getActionTokenFromFile(File file) {
        byte[] buffer = new byte[1024];
        int length;
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            FileInputStream inputStream = new FileInputStream(file);
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return new String(outputStream.toByteArray());
    }

    /**
     * Check if a language is present in Subtitle list.
     *
     * @param captionList List of Captions.
     * @param language    The Language (ISO code).
     * @return {@code true} If {@link Caption#language} contains language, false otherwise.
     */
    public static boolean containsClosedCaption(ArrayList<Caption> captionList, String language) {
        if (captionList != null) {
            for (Caption caption : captionList) {
                if (caption.language.equalsIgnoreCase(language))
                    return true;
            }
        }
        return false;
    }

    /**
     * Gets a subtitle index regarding its language
     *
     * @param captionList List of Captions.
     * @param language    the Language (ISO code).
     * @return Subtitle index.
     */
    public static int getClosedCaptionIndex(ArrayList<Caption> captionList, String language) {
        if (captionList != null) {
            for (Caption caption : captionList) {
                if (caption.language.equalsIgnoreCase(language))
                    return captionList.indexOf(caption);
            }
        }
        return 0;
    }

    /**
     * Check if a language is present in Language list.
     *
     * @param languageList List of Languages.
     * @param tag          The Language (ISO code).
     * @return {@code true} If {@link Language#tag} contains tag, false otherwise.
     */
    public static boolean containsLanguage(ArrayList<Language> languageList, String tag) {
        if (languageList != null) {
            for (Language language : languageList) {
                if (language.tag.equalsIgnoreCase(tag))
                    return true;
            }
        }
        return false;
    }

    /**
     * Gets a language index regarding its tag
     *
     * @param languageList List of Stream Languages.
     * @param tag          the Language tag (ISO code).
     * @return Language index.
     */
    public static int getLanguageIndex(ArrayList<Language> languageList, String tag) {
        if (languageList != null) {
            for (Language language : languageList) {
                if (language.tag.equalsIgnoreCase(tag))
                    return languageList.indexOf(language);
            }
        }
        return 0;
    }

    /**
     * Update String in Time format.
     *
     * @param ms duration in milliseconds.
     * @return String time.
     */
    public static String stringForTime(long ms) {
        long totalSeconds = ms / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        String timeString;
        if (hours > 0)
            timeString = String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds);
        else
            timeString = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        return timeString;
    }

    /**
     * Get the subtitle MimeType.
     *
     * @param path The subtitle uri.
     * @return The underlying MimeType.
     */
    public static String getSubtitleMimeType(String path) {
        if (path.endsWith(".srt")) {
            return "application/x-subrip";
        } else if (path.endsWith(".vtt")) {
            return "text/vtt";
        } else {
            return "text";
        }
    }

    public static int getRendererIndex(MappingTrackSelector trackSelector, SimpleExoPlayer player, int trackType) {
        int rendererIndex = -1;
        TrackSelections<MappingTrackSelector.MappedTrackInfo> trackSelections = trackSelector.getCurrentSelections();
        if (trackSelections != null) {
            // keeps the last renderer of the given type that has track groups
            for (int i = 0; i < trackSelections.length; ++i) {
                if (trackSelections.info.getTrackGroups(i).length != 0
                        && player.getRendererType(i) == trackType) {
                    rendererIndex = i;
                }
            }
        }
        return rendererIndex;
    }
}
