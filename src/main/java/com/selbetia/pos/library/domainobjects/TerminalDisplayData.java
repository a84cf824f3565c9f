/*
 * Collects extra text lines for a terminal display. addOptionalDisplayLine skips null lines and
 * returns this so calls can chain. The getter hands out the same live list, which is final and
 * never replaced.
 */
package com.selbetia.pos.library.domainobjects;

import java.util.ArrayList;
import java.util.List;

public class TerminalDisplayData
{
    private final List<String> mOptionalDisplayLines = new ArrayList<>();

    public List<String> getOptionalDisplayLines(){
        return mOptionalDisplayLines;
    }

    public TerminalDisplayData addOptionalDisplayLine(String line){
        if (line != null){
            mOptionalDisplayLines.add(line);
        }
        return this; // builder
    }
}
