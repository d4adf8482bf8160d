/*
 * Each constant pairs a file name prefix with an extension. FileUtils.getFileName joins them with
 * a movie id, so MOVIE with id "42" gives "movie_42.mlv".
 */
package com.wb.goog.warnerbrosVOD.util;

public enum ContentFileType {
  MOVIE("movie", "mlv"),
  SUBTITLE_FR("subtitles_fr", "srt"),
  SUBTITLE_EN("subtitles_en", "srt"),
  SUBTITLE_NL("subtitles_nl", "srt"),
  LICENSE("movieLicence", "xml"),
  AUDIO_TRACKS("audiotracks", "json");

  private final String value;
  private final String extension;

  ContentFileType(String value, String extension) {
    this.value = value;
    this.extension = extension;
  }

  public String getValue() {
    return value;
  }

  public String getExtension() {
    return extension;
  }
}
