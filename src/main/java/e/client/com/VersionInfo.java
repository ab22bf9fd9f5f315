package e.client.com;

public class VersionInfo {
    public int Major;
    public int MajorRevision;
    public int Minor;
    public int MinorRevision;
    public String Version;

    // ILN specifies the Internal Logic Number. Set to 2 for versions from 4.5.0.0 on.
    public int InternalLogicNumber = 0;

    public static final int SAME = 0;
    public static final int GREATER = 1;
    public static final int LOWER = -1;

    public int compareTo(VersionInfo v)
	{
	  return compareTo(v.Major, v.MajorRevision, v.Minor, v.MinorRevision);
	}

    /**
     * A null string or any part count other than four leaves all numbers at 0. Non-numeric parts
     * make parseInt throw out of the constructor.
     */
    public VersionInfo(String version)
	{
		Version = version;
		if (Version != null)
		{
			String[] tokens = Version.split("\\.");
			if (tokens.length == 4)
			{
				Major = Integer.parseInt(tokens[0]);
				MajorRevision = Integer.parseInt(tokens[1]);
				Minor = Integer.parseInt(tokens[2]);
				MinorRevision = Integer.parseInt(tokens[3]);

				if (this.compareTo(4, 5, 0, 0) <= 0)
				{
					InternalLogicNumber = 2;
				}

			}
		}
	}

    /**
     * Returns GREATER when the given version is newer than this one, checking major, major
     * revision, minor and minor revision in that order, with the first difference deciding the
     * result.
     */
    public int compareTo(int major, int majorrevision, int minor, int minorrevision)
    {
        if (major > Major) { return GREATER; }
        if (major < Major) { return LOWER; }

        if (majorrevision > MajorRevision) { return GREATER; }
        if (majorrevision < MajorRevision) { return LOWER; }

        if (minor > Minor) { return GREATER; }
        if (minor < Minor) { return LOWER; }

        if (minorrevision > MinorRevision) { return GREATER; }
        if (minorrevision < MinorRevision) { return LOWER; }

        return SAME;
    }
}
