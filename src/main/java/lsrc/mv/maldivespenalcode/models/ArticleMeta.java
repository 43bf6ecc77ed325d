package lsrc.mv.maldivespenalcode.models;

/**
 * The part of an article that a list row shows.
 */
public class ArticleMeta {
    public int id;
    /**
     * getArticleForNumber looks articles up by this number, not by id.
     */
    public int article_number;
    public String title_en, title_dv;
}
