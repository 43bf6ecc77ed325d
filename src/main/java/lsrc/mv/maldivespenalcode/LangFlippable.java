/*
 * Language codes shared by screens that can switch between Dhivehi (0) and English (1).
 */
package lsrc.mv.maldivespenalcode;

public interface LangFlippable {
    int LANG_DHIVEHI = 0, LANG_ENGLISH = 1;
    void toggleLang();
    void setLang(int lang);
}
