package lsrc.mv.maldivespenalcode.models;

/**
 * Fields shared by the server's parts, chapters and crime families; named as PenalDB's columns.
 */
public class SectionRemoteCommon {
    public int id;
    public String created_at, updated_at, deleted_at;
    /**
     * Every title has an English and a Dhivehi copy; pages pick one by language.
     */
    public String title_en, title_dv;
    public String description_en, description_dv;
}
