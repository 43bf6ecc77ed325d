package lsrc.mv.maldivespenalcode.models;

import java.util.ArrayList;

/**
 * A chapter read from the database with the articles listed under it.
 */
public class Chapter extends ChapterRemote {
    /**
     * Only the row fields; an article's body is read later by its number.
     */
    public ArrayList<ArticleMeta> articles;
}
