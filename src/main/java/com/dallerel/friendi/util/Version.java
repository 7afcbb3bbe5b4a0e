package com.dallerel.friendi.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A semantic version, major.minor.patch with an optional -pre-release and +build part.
 */
public class Version {

    private static final Pattern PATTERN = Pattern.compile(
            "(\\d+)\\.(\\d+)\\.(\\d+)(?:-([0-9A-Za-z.-]+))?(?:\\+([0-9A-Za-z.-]+))?");

    private final int major;
    private final int minor;
    private final int patch;
    private final String preRelease;
    private final String build;

    private Version(int major, int minor, int patch, String preRelease, String build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.preRelease = preRelease;
        this.build = build;
    }

    /**
     * Throws IllegalArgumentException when the text is not a semantic version.
     */
    public static Version parse(String text) {
        Matcher matcher = PATTERN.matcher(text);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a semantic version: " + text);
        }
        return new Version(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)), matcher.group(4), matcher.group(5));
    }

    /**
     * The same version without its pre-release and build parts.
     */
    public Version toReleaseVersion() {
        return new Version(major, minor, patch, null, null);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder().append(major).append('.').append(minor).append('.').append(patch);
        if (preRelease != null) {
            text.append('-').append(preRelease);
        }
        if (build != null) {
            text.append('+').append(build);
        }
        return text.toString();
    }
}
