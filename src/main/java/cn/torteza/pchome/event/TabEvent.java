/*
 * An event naming one Tab value, set at construction and read back through getTab.
 */
package cn.torteza.pchome.event;

public class TabEvent extends Event {
    public enum Tab{
        shelf,home,cate,sort,me
    }
    private Tab tab;

    public Tab getTab() {
        return tab;
    }

    public TabEvent(Tab tab){
        this.tab = tab;
    }
}
