/*
 * Holds one slide as four strings: title, content, image URL and offer URL. Each is read and
 * written through a getter and setter pair with no checks.
 */
package co.gallatro.gallatro.models;

/**
 * One promotional slide of the Offers strip.
 */
public class Slider {
    /**
     * All four start null until their setters run.
     */
    private String title, content, imageUrl, offerUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getOfferUrl() {
        return offerUrl;
    }

    public void setOfferUrl(String offerUrl) {
        this.offerUrl = offerUrl;
    }
}
