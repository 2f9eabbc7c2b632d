/*
 * Pairs a feed item's title with its link.
 */
package app.model;

public class RssItem {
    public String title;
    public String link;
    public RssItem(){}
    public RssItem(String title, String link){
        this.title = title;
        this.link = link;
    }
}
