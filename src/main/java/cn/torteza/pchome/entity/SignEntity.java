/*
 * Holds two GuessYouLike lists and one SignBookEntity behind plain getters and setters. The lists
 * are stored and returned as the same instances. Each field stays null until its setter runs.
 */
package cn.torteza.pchome.entity;

import java.util.List;

public class SignEntity {
    private List<GuessYouLike> bayList;
    private SignBookEntity signlist;
    private List<GuessYouLike> recommenlist;

    public List<GuessYouLike> getBayList() {
        return bayList;
    }

    public void setBayList(List<GuessYouLike> bayList) {
        this.bayList = bayList;
    }

    public SignBookEntity getSignlist() {
        return signlist;
    }

    public void setSignlist(SignBookEntity signlist) {
        this.signlist = signlist;
    }

    public List<GuessYouLike> getRecommenlist() {
        return recommenlist;
    }

    public void setRecommenlist(List<GuessYouLike> recommenlist) {
        this.recommenlist = recommenlist;
    }
}
