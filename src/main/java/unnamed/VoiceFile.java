/*
 * Value holding a recording's display name, date and file path, plus a mutable playing flag that
 * the gallery's rows are coloured by.
 */
package unnamed;

import java.util.Date;

public class VoiceFile {
  private final String name;
  private final Date date;
  private final String path;
  private boolean playing;

  public VoiceFile(String name, Date date, String path) {
    this.name = name;
    this.date = date;
    this.path = path;
  }

  public String getName() {
    return name;
  }

  public Date getDate() {
    return date;
  }

  public String getPath() {
    return path;
  }

  public boolean isPlaying() {
    return playing;
  }

  public void setPlaying(boolean playing) {
    this.playing = playing;
  }
}
