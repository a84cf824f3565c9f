/*
 * Turns one receipt element into a text line sized to a given character width, picking the layout
 * from the element's alignment. Two-column rows become one padded row, three-column rows are built
 * from nested padded joins or from column widths, and all other alignments wrap a single text.
 * Each layout first checks that the fields it needs are not all null and throws
 * IllegalArgumentException if they are.
 */
package com.selbetia.pos.library.utils;

import com.selbetia.pos.library.services.receipt.ReceiptElement;

public class ComponentTextFormatter {

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Public Static Methods
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static String formatComponent(ReceiptElement component, int characterCount) throws IllegalArgumentException {
        String result = "";

        // Label and value take precedence, so a row with both label and leftText shows the label;
        // the check below throws only when both sides end up null.
        if(component.getAlignment() == ReceiptElement.TextAlignment.FullSplit) {
            // Two-column rows are written either as label/value or as leftText/rightText.
            String left = component.getLabel() != null ? component.getLabel() : component.getLeftText();
            String right = component.getValue() != null ? component.getValue() : component.getRightText();
            if(left == null && right == null) {
                throw new IllegalArgumentException("Component fullSplitTextLeft and fullSplitTextRight fields are null. Are you sure you set the correct text justification type?");
            }

            result = TextFormatUtils.joinWithPadding(left, right, characterCount);
        }else if(component.getAlignment() == ReceiptElement.TextAlignment.FullThreeSplit) {
            if(component.getLeftText() == null && component.getRightText() == null && component.getFooter() == null) {
                throw new IllegalArgumentException("Component fullSplitFirstColumn, fullSplitSecondColumn and fullSplitTextRight fields are null. Are you sure you set the correct text justification type?");
            }

            // The right text and footer are padded into half the width first, then padded against
            // the left text at full width; with characterCount 32 the inner pair fills 16
            // characters.
            String text = TextFormatUtils.joinWithPadding(component.getRightText(), component.getFooter(), characterCount / 2);
            result = TextFormatUtils.joinWithPadding(component.getLeftText(), text, characterCount);
        }else if(component.getAlignment() == ReceiptElement.TextAlignment.FullThreeSplitWithPriority) {
            if(component.getLeftText() == null && component.getRightText() == null && component.getFooter() == null) {
                throw new IllegalArgumentException("Component fullSplitFirstColumn, fullSplitSecondColumn and fullSplitTextRight fields are null. Are you sure you set the correct text justification type?");
            }

            // The widths come from the element's own column settings rather than fixed halves.
            result = TextFormatUtils.formatColumns(component.getLeftText(), component.getRightText(), component.getFooter(), characterCount, component.getColumns());
        }else {
            if(component.getText() == null) {
                throw new IllegalArgumentException("Component text property is null. Are you sure you set the correct text justification type?");
            }

            // Every other alignment, including plain left, centre or right, takes this path and
            // needs the text field.
            result = TextFormatUtils.wrapText(component.getText(), characterCount);
        }

        return result;
    }
}
