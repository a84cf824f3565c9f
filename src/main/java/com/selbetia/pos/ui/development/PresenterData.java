/*
 * Mutable holder for the values DevelopmentPresenter publishes: elapsed lifetime seconds from its
 * timer and sentences from its load thread, each of which stays null until first set.
 */
package com.selbetia.pos.ui.development;

import java.util.Arrays;
import java.util.List;

/**
 * Holds the data published by DevelopmentPresenter.
 */
class PresenterData {

    private Integer elapsedSeconds;
    private List<String> generatedData;


    /**
     * Describes this object as JSON-like text for log messages.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"_class\":\"DevelopmentTaskPresenterData\"");

        // elapsedSeconds is printed in quotes, as in "elapsedSeconds":"7", and generatedData as
        // Arrays.toString output such as [a, b], with no quotes around the items.
        builder.append(", \"elapsedSeconds\":").append(elapsedSeconds == null ? "null" : "\"" + elapsedSeconds + "\"");
        builder.append(", \"generatedData\":").append(generatedData == null ? "null" : Arrays.toString(generatedData.toArray()));

        builder.append("}");
        return builder.toString();
    }


    public Integer getElapsedSeconds() { return elapsedSeconds; }

    public void setElapsedSeconds(Integer elapsedSeconds) { this.elapsedSeconds = elapsedSeconds; }


    public List<String> getGeneratedData() { return generatedData; }

    public void setGeneratedData(List<String> generatedData) { this.generatedData = generatedData; }

}
