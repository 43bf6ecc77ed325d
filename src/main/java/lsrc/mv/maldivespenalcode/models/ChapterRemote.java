/*
 * A chapter. family_id leads ArticleActivityFragment to the crime family's title.
 */
package lsrc.mv.maldivespenalcode.models;

public class ChapterRemote extends SectionRemoteCommon {
    public int section_id;
    public int family_id;
    public int chapter_number;
    public String color;
}
