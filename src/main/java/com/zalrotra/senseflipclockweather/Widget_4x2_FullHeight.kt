/*
 * Widget subclass that hands WidgetBase its own class object and the fixed type code 422.
 */
package com.zalrotra.senseflipclockweather

import com.zalrotra.senseflipclockweather.widget.WidgetBase

class Widget_4x2_FullHeight : WidgetBase() {

    override fun getWidgetClass(): Class<*> {
        return Widget_4x2_FullHeight::class.java
    }

    override fun getWidgetType(): Int {
        return 422
    }
}
