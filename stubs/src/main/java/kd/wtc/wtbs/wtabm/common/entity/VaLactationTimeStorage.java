/* Replacement for the WTC base services' lactation leave data of a row (kept as JSON): minutes off per day, babies, birth and end dates, up to five daily time slots (-1 = empty). */
package kd.wtc.wtbs.wtabm.common.entity;

import java.io.Serializable;

public class VaLactationTimeStorage implements Serializable {

    private static final long serialVersionUID = 1L;

    private int offTimePerDay;
    private int fetuses;
    private String bornDate;
    private String lactationEndDate;
    private int timeStartOne;
    private int timeEndOne;
    private int timeStartTwo;
    private int timeEndTwo;
    private int timeStartThree;
    private int timeEndThree;
    private int timeStartFour;
    private int timeEndFour;
    private int timeStartFive;
    private int timeEndFive;

    public int getOffTimePerDay() {
        return offTimePerDay;
    }

    public void setOffTimePerDay(int offTimePerDay) {
        this.offTimePerDay = offTimePerDay;
    }

    public int getFetuses() {
        return fetuses;
    }

    public void setFetuses(int fetuses) {
        this.fetuses = fetuses;
    }

    public String getBornDate() {
        return bornDate;
    }

    public void setBornDate(String bornDate) {
        this.bornDate = bornDate;
    }

    public String getLactationEndDate() {
        return lactationEndDate;
    }

    public void setLactationEndDate(String lactationEndDate) {
        this.lactationEndDate = lactationEndDate;
    }

    public int getTimeStartOne() {
        return timeStartOne;
    }

    public void setTimeStartOne(int timeStartOne) {
        this.timeStartOne = timeStartOne;
    }

    public int getTimeEndOne() {
        return timeEndOne;
    }

    public void setTimeEndOne(int timeEndOne) {
        this.timeEndOne = timeEndOne;
    }

    public int getTimeStartTwo() {
        return timeStartTwo;
    }

    public void setTimeStartTwo(int timeStartTwo) {
        this.timeStartTwo = timeStartTwo;
    }

    public int getTimeEndTwo() {
        return timeEndTwo;
    }

    public void setTimeEndTwo(int timeEndTwo) {
        this.timeEndTwo = timeEndTwo;
    }

    public int getTimeStartThree() {
        return timeStartThree;
    }

    public void setTimeStartThree(int timeStartThree) {
        this.timeStartThree = timeStartThree;
    }

    public int getTimeEndThree() {
        return timeEndThree;
    }

    public void setTimeEndThree(int timeEndThree) {
        this.timeEndThree = timeEndThree;
    }

    public int getTimeStartFour() {
        return timeStartFour;
    }

    public void setTimeStartFour(int timeStartFour) {
        this.timeStartFour = timeStartFour;
    }

    public int getTimeEndFour() {
        return timeEndFour;
    }

    public void setTimeEndFour(int timeEndFour) {
        this.timeEndFour = timeEndFour;
    }

    public int getTimeStartFive() {
        return timeStartFive;
    }

    public void setTimeStartFive(int timeStartFive) {
        this.timeStartFive = timeStartFive;
    }

    public int getTimeEndFive() {
        return timeEndFive;
    }

    public void setTimeEndFive(int timeEndFive) {
        this.timeEndFive = timeEndFive;
    }
}
