package lsrc.mv.maldivespenalcode.models;

/**
 * The server's database serial; a larger one than PenalDB's means an update is due.
 */
public class UpdateRemote {
    public int datetime_serial;

    /**
     * A server serial of 12 against a stored 11 means the data is refreshed.
     */
    public int getUpdateSerial() {
        return datetime_serial;
    }
}
