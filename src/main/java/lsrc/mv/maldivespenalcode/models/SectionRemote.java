package lsrc.mv.maldivespenalcode.models;

import java.util.ArrayList;

/**
 * A part of the penal code as served, with its chapters and articles.
 */
public class SectionRemote extends SectionRemoteCommon {
    public int section_number;
    public int section_start;
    public String color;
    /**
     * Chapters and articles come as flat lists for the part; articles point to chapters through
     * chapter_id.
     */
    public ArrayList<ChapterRemote> chapters;
    public ArrayList<ArticleRemote> articles;
}
