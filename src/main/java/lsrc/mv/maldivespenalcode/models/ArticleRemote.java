/*
 * A full stored article. chapter_id is how ArticleActivityFragment finds its chapter and crime
 * family.
 */
package lsrc.mv.maldivespenalcode.models;

public class ArticleRemote extends ArticleMeta {
    public String created_at, updated_at, deleted_at;
    public int section_id;
    public int chapter_id;
    public String color;
    public String body_en, body_dv;
}
