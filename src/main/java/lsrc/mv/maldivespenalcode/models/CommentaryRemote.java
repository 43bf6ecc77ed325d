/*
 * Commentary tied to an article by article_id, with titles and bodies in both languages.
 */
package lsrc.mv.maldivespenalcode.models;

public class CommentaryRemote {
    public int id;
    public String created_at, updated_at;
    public int article_id;
    public String type;
    public String title_en, title_dv;
    public String body_en, body_dv;
    public String url, file_name;
}
