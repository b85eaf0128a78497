package de.selvevel.ldsoftlib;

/**
 * Host of a GraphicFragment. Written in Java so that Kotlin callers may read isDarkMode and
 * myColorBackground as properties while implementers override the functions.
 */
public interface IGraphicActivity {
    void setFragment(GraphicFragment fragment);

    GraphicModel getGraphicModel();

    boolean isDarkMode();

    int getMyColorBackground();
}
