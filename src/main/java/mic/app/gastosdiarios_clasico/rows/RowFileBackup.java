package mic.app.gastosdiarios_clasico.rows;

/**
 * One backup in the restore list: file (path, or the remote name for "dropbox" and "drive"),
 * type ("device", "user", "dropbox" or "drive") and the date and time shown.
 */
public class RowFileBackup {

    private String file;
    private String type;
    private String fileDate;
    private String fileTime;

    public RowFileBackup(String file, String type, String fileDate, String fileTime) {
        this.file = file;
        this.type = type;
        this.fileDate = fileDate;
        this.fileTime = fileTime;
    }

    public String getFile() { return file; }
    public String getType() { return type; }
    public String getfileDate() { return fileDate; }
    public String getfileTime() { return fileTime; }
}
