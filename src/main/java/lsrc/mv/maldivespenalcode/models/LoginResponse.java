/*
 * Answer to a login: an error flag and the member's details as a User.
 */
package lsrc.mv.maldivespenalcode.models;

public class LoginResponse {
    public boolean errors;
    public User user;
}
