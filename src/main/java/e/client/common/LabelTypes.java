package e.client.common;

/**
 * How a field's label is shown or wrapped; see each constant.
 */
public enum LabelTypes
{

	/**
	 * Ingen förändring förutom att om fältet inleds med småbokstav så byts till versal.
	 */
	None,

	/**
	 * Fältet göms, nedan följande fält flyttas upp ett start. Label visas inte under fältet.
	 */
	Cap,
	/**
	 * Label visas under fältet.
	 */
	LF,

	/**
	 * Word wrap.
	 */
	WordWrap
}
