package e.client.common;

/**
 * Colour theme choice; only Dark and Light are defined.
 */
public enum ThemeTypes
{
    // Dark theme.
    Dark,

    // Light theme.
    Light
}
