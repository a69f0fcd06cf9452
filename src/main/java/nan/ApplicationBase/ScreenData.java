package nan.ApplicationBase;

/**
 * What a screen is opened with: its section, the SolverType ordinal of the options it shows or
 * works on, and its title. Subclasses add the payload their screen reads in setCallbacks.
 */
public class ScreenData
{
	private int sectionId;
	private String title;
	private int code;

	public ScreenData(int sectionId, String title)
	{
		this.sectionId = sectionId;
		this.title = title;
	}

	/**
	 * A screen opened for one option of a section; it has no title of its own.
	 */
	public ScreenData(int sectionId, int code)
	{
		this(sectionId, (String) null);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}

	public String getTitle()
	{
		return title;
	}

	public int getSectionId()
	{
		return sectionId;
	}

	/**
	 * The section under the name the parameter and solution screens use for it.
	 */
	public int getContext()
	{
		return sectionId;
	}
}
