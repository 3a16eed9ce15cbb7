/*
 * Finds layout attributes written as theme references ("?id") and re-applies the values those ids
 * resolve to under a given theme. Each get method passes one framework attribute id to
 * getAttributeValue and gets back the referenced theme attribute id, or -1. Each apply method
 * resolves an id against the theme through a one-element TypedArray, hands the drawable, color or
 * style to the view behind a ColorUI, and then recycles the array. An id from a get method can be
 * passed as attrId to the matching apply method whenever the theme changes.
 */
package com.cyroto.mvideo.widget.theme

import android.content.res.Resources
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.makeramen.roundedimageview.RoundedImageView

object ViewAttributeHelper {

    /**
     * Parse the android pre-defined attribute automatically.
     *
     * @param attr     attrset
     * @param attrName attribute name
     * @return the theme attribute id referenced with "?", or -1
     */
    fun getAttributeValue(attr: AttributeSet, attrName: Int): Int {
        // Stays -1 when no attribute with this name holds a "?" reference.
        var resId = -1
        for (i in 0 until attr.attributeCount) {
            if (attr.getAttributeNameResource(i) == attrName) {
                // A null value skips only this entry, and the scan goes on.
                val attributeValue = attr.getAttributeValue(i) ?: continue
                // Values that do not start with "?", such as direct "@" references or literal
                // colors, are ignored.
                if (attributeValue.startsWith("?")) {
                    // The text after "?" is read as a decimal id, so "?123" yields 123.
                    // Non-numeric text makes parseInt throw NumberFormatException.
                    resId = Integer.parseInt(attributeValue.substring(1, attributeValue.length))
                    // The first matching reference wins, and later duplicates are never read.
                    return resId
                }
            }
        }
        return resId
    }

    fun getBackgroundAttribute(attr: AttributeSet): Int {
        return getAttributeValue(attr, android.R.attr.background)
    }

    fun getSrcAttribute(attr: AttributeSet): Int {
        return getAttributeValue(attr, android.R.attr.src)
    }

    fun getCheckMarkAttribute(attr: AttributeSet): Int {
        return getAttributeValue(attr, android.R.attr.checkMark)
    }

    fun getTextApperanceAttribute(attr: AttributeSet): Int {
        return getAttributeValue(attr, android.R.attr.textAppearance)
    }

    fun getDividerAttribute(attr: AttributeSet): Int {
        return getAttributeValue(attr, android.R.attr.divider)
    }

    fun getTextColorAttribute(attr: AttributeSet): Int {
        return getAttributeValue(attr, android.R.attr.textColor)
    }

    fun getTextLinkColorAttribute(attr: AttributeSet): Int {
        return getAttributeValue(attr, android.R.attr.textColorLink)
    }

    fun applyBackgroundDrawable(colorUI: ColorUI?, theme: Resources.Theme, attrId: Int) {
        // attrId is a theme attribute id, such as getAttributeValue returns, resolved against
        // the given theme.
        val typedArray = theme.obtainStyledAttributes(intArrayOf(attrId))
        // This is null when the theme does not define the attribute, and a null background clears
        // any existing one.
        val drawable = typedArray.getDrawable(0)
        if (colorUI != null) {
            colorUI.view.setBackgroundDrawable(drawable)
        }
        // The drawable is read before recycle because the pooled array must not be used after it
        // is released.
        typedArray.recycle()
    }

    fun applyCardBackgroundDrawable(colorUI: ColorUI?, theme: Resources.Theme, attrId: Int) {
        val typedArray = theme.obtainStyledAttributes(intArrayOf(attrId))
        // The drawable becomes the image content of a RoundedImageView, not its background.
        val drawable = typedArray.getDrawable(0)
        if (colorUI != null) {
            (colorUI.view as RoundedImageView).setImageDrawable(drawable)
        }
        typedArray.recycle()
    }

    fun applyImageDrawable(colorUI: ColorUI?, theme: Resources.Theme, attrId: Int) {
        val typedArray = theme.obtainStyledAttributes(intArrayOf(attrId))
        val drawable = typedArray.getDrawable(0)
        if (colorUI != null) {
            if (colorUI is ImageView) {
                (colorUI.view as ImageView).setImageDrawable(drawable)
            }
        }
        typedArray.recycle()
    }

    fun applyTextAppearance(colorUI: ColorUI?, theme: Resources.Theme, attrId: Int) {
        val typedArray = theme.obtainStyledAttributes(intArrayOf(attrId))
        // Falls back to 0 when the theme attribute does not point to a resource.
        val resourceId = typedArray.getResourceId(0, 0)
        if (colorUI != null) {
            if (colorUI is TextView) {
                (colorUI.view as TextView).setTextAppearance(colorUI.view.context, resourceId)
            }
        }
        typedArray.recycle()
    }

    fun applyTextColor(colorUI: ColorUI?, theme: Resources.Theme, attrId: Int) {
        val typedArray = theme.obtainStyledAttributes(intArrayOf(attrId))
        // Falls back to 0, which is fully transparent, when the theme leaves the attribute
        // undefined.
        val color = typedArray.getColor(0, 0)
        if (colorUI != null) {
            if (colorUI is TextView) {
                (colorUI.view as TextView).setTextColor(color)
            }
        }
        typedArray.recycle()
    }

    fun applyTextLinkColor(colorUI: ColorUI?, theme: Resources.Theme, attrId: Int) {
        val typedArray = theme.obtainStyledAttributes(intArrayOf(attrId))
        // Uses the same 0 fallback, and the color is applied to link text rather than normal text.
        val color = typedArray.getColor(0, 0)
        if (colorUI != null) {
            if (colorUI is TextView) {
                (colorUI.view as TextView).setLinkTextColor(color)
            }
        }
        typedArray.recycle()
    }
}
