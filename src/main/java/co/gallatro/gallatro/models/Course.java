/*
 * Holds one course as plain data: an int id, string fields for texts, prices, dates, links,
 * category, badge, rating and duration, and a boolean coupon flag, set and read through accessor
 * methods with no checks. Prices, rating and duration stay strings exactly as set, with no parsing
 * or formatting here. Default Java serialization writes every field, so the whole object, long
 * texts included, travels when it is serialized.
 */
package co.gallatro.gallatro.models;

import java.io.Serializable;

/**
 * One course as the lists parse it from the backend; Serializable so that Adapter can hand it to
 * Details as the "mCourse" extra.
 */
public class Course implements Serializable {
    /**
     * Zero until setId runs.
     */
    private int id;
    /**
     * Every string field starts null and stays so until its setter runs; nothing here guards
     * against null or empty values.
     */
    private String title, description, coupon, postDate, validTill, courseUrl, category, badge;
    /**
     * Prices are kept as display strings, so any arithmetic on them has to parse them elsewhere.
     */
    private String originalPrice, currentPrice, whatToLearn, requirements, featureImageUrl, rating, duration;
    /**
     * False until setIsCouponValid is called.
     */
    private boolean isCouponValid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    /**
     * postDate can be set here, but this class offers no getter for it.
     */
    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getValidTill() {
        return validTill;
    }

    public void setValidTill(String validTill) {
        this.validTill = validTill;
    }

    public String getCourseUrl() {
        return courseUrl;
    }

    public void setCourseUrl(String courseUrl) {
        this.courseUrl = courseUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getWhatToLearn() {
        return whatToLearn;
    }

    public void setWhatToLearn(String whatToLearn) {
        this.whatToLearn = whatToLearn;
    }

    public String getRequirements() {
        return requirements;
    }

    public void setRequirements(String requirements) {
        this.requirements = requirements;
    }

    public String getFeatureImageUrl() {
        return featureImageUrl;
    }

    public void setFeatureImageUrl(String featureImageUrl) {
        this.featureImageUrl = featureImageUrl;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Reads the isCouponValid field that setIsCouponValid writes; the getter and setter names do
     * not follow the same pattern.
     */
    public boolean isCouponValid() {
        return isCouponValid;
    }

    public void setIsCouponValid(boolean isCouponValid) {
        this.isCouponValid = isCouponValid;
    }
}
