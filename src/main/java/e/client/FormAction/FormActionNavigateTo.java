package e.client.FormAction;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The server's navigate action: &lt;actions&gt;&lt;G2FORMACTION type="NavigateTo" command="url"/&gt;&lt;/actions&gt;.
 * Execute opens the URL in the app that handles it, e.g. the browser.
 */
public class FormActionNavigateTo
{
	public static final String TYPE = "NavigateTo";
	public static final String COMMAND = "command";

	private final Context _context;
	private final String _url;

	public FormActionNavigateTo(Context context, String url)
	{
		_context = context;
		_url = url;
	}

	public void Execute()
	{
		_context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
	}
}
