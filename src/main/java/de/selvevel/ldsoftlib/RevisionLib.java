package de.selvevel.ldsoftlib;

public class RevisionLib {
    // Extracts the value between the "$Revision:" keyword and the closing "$"
    public String getRevision() {
        // Offset 10 skips "$Revision:"; the remaining " 76 $" trims to "76".
        String string = "$Revision: 76 $".substring(10);
        return string.substring(0, string.lastIndexOf("$")).trim();
    }

    // Extracts the yyyy-MM-dd part of the "$Date:" keyword
    public String getRevDate() {
        // Offset 6 skips "$Date:".
        String substring = "$Date: 2020-06-23 10:06:24 +0200 (Di, 23 Jun 2020) $".substring(6);
        return substring.substring(0, substring.lastIndexOf("$")).trim().substring(0, 10);
    }
}
