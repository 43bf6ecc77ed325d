package lsrc.mv.maldivespenalcode.models;

/**
 * Answer to the member calls that only report success; thread_id is set by thread creation.
 */
public class AuthResponse {
    public boolean errors;
    /**
     * Other calls leave this at 0.
     */
    public int thread_id;
}
