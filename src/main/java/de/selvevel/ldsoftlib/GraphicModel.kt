/*
 * Mutable container for chart data: an integer x axis or a string-labelled one, two y axes, and
 * curves whose points pair an int or a string x with a float y. It has no logic. Axes and curve
 * lists start empty, with colour 0.
 */
package de.selvevel.ldsoftlib

import java.util.ArrayList

class GraphicModel {
    class Values(var x: Int, var y: Float)
    class ValuesStr(var s: String, var y: Float)
    class Curve(var color: Int, var list: ArrayList<Values>, var text: String="", var shift: Int=0)
    class CurveStr(var color: Int, var list: ArrayList<ValuesStr>, var text: String="")
    class Axis(var values:IntArray, var color:Int, var text: String)
    class AxisStr(var values:ArrayList<String>, var color:Int,
        var text: String, var values2:ArrayList<String>? = null)
    var xAxis = Axis(intArrayOf(), 0, "X")
    var xAxisStr = AxisStr(arrayListOf(), 0, "X")
    var y1Axis = Axis(intArrayOf(), 0,"Y1")
    var y2Axis = Axis(intArrayOf(), 0, "Y2")
    var curves = ArrayList<Curve>()
    var curvesStr = ArrayList<CurveStr>()
    var drawRect = true
    var stringType = false
}
