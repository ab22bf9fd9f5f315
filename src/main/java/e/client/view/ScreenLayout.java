/*
 * Hosts the active server-defined screen in a ViewSwitcher and routes events both ways. loadScreen
 * builds an IScreen from an XML Document, then either waits for the ResourceManager to call
 * onResourcesLoaded or shows it at once. DisplayScreen closes the previous screen, animates the
 * new one in, removes the old view and notifies registered listeners. Scanner, function-key,
 * information and generic events go to the active screen. Events raised by a screen come back
 * through handleScreenEvent or handleInformationEvent and reach the listeners, and a form post
 * carries the collected state of every named control. A Handler on this object delivers delayed
 * auto posts and queued display messages.
 */
package e.client.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import e.client.R;
import e.client.com.ServerInfo;
import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IControlHelper;
import e.client.common.IScreen;
import e.client.screen.ControlHelper;
import e.client.screen.FormPost;
import e.client.screen.ScreenEventListener;
import e.client.screen.ScreenFactory;
import e.client.screen.ScreenFactoryException;
import e.client.screen.resources.ResourceManager;
import e.client.screen.resources.ResourceManagerListener;
import e.client.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class ScreenLayout extends ViewSwitcher implements ResourceManagerListener, Handler.Callback {
  /**
   * Message codes read by handleMessage.
   */
  final int AUTOPOST = 1;
  final int LOADRESOURCE = 2;
  final int AFTERBEGINLOADSCREEN = 3;
  final int DISPLAY_SCREEN = 4;

  private Activity _activity;
  Context _context;
  ResourceManager _resourceManager;
  IScreen _beginLoadScreen;
  IScreen _activescreen;
  Handler _fireevents;
  ControlHelper _controlhelper;
  Animation _defaultAnimation;
  Document _beginLoadDocument;
  int _beginLoadAnimation;
  ArrayList<ScreenEventListener> _eventListeners = new ArrayList<ScreenEventListener>();
  /**
   * True from the start of loadScreen until the screen is shown or creation fails;
   * fireScreenLoadedEvent stays silent while it is set.
   */
  boolean _isLoading = false;

  public ScreenLayout(Context context, ResourceManager resourceManager, Activity activity) {

    super(context);
    super.setBackgroundResource(R.color.client_background);
    _defaultAnimation = getAnimation();
    _context = context;
    _resourceManager = resourceManager;
    _activity = activity;
    _controlhelper = new ControlHelper(this, resourceManager);
    _fireevents = new Handler(this);

  }

  // used for soft keyboard input
  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
    return super.onCreateInputConnection(outAttrs);
  }

  public void recycle() {
    _controlhelper.recycle();
  }

  public void loadScreen(ServerInfo server, Document document) throws SAXException, IOException,
      ParserConfigurationException, ScreenFactoryException {
    _isLoading = true;
    try {
      _beginLoadScreen = ScreenFactory.Create(server, _controlhelper, _context, document);
    } catch (Exception e) {
      // The flag is cleared before rethrowing, so a failed build does not keep later loaded events
      // suppressed.
      _isLoading = false;
      throw e;
    }
    // While resource requests are pending, display waits for onResourcesLoaded; otherwise the
    // screen is shown now with the default animation (-1).
    if (_resourceManager.requestCount() > 0) {
      _resourceManager.beginLoadResources(this);
    } else {
      DisplayScreen(_beginLoadScreen, -1);
    }

  }

  /**
   * The last in-animation id applied, so setInAnimation runs only when the requested animation
   * changes; -1 selects the default fade-in with an anticipate-overshoot interpolator.
   */
  int lastanimation = -1;

  public void DisplayScreen(IScreen screen, int animation) {
    Log.d("ScreenLayout", "DisplayScreen");
    try {
      // The old screen is told it closed before the new one becomes active.
      IScreen oscreen = _activescreen;
      if (oscreen != null) {
        oscreen.AfterScreenClosed();
        _activescreen = null;

      }

      _activescreen = screen;

      // change animation if needed
      if (animation != lastanimation) {
        if (animation == -1) {
          super.setInAnimation(_context, android.R.anim.fade_in);
          super.getInAnimation().setInterpolator(_context, android.R.anim.anticipate_overshoot_interpolator);
        } else
          super.setInAnimation(_context, animation);
        lastanimation = animation;
      }

      // The new view is added and shown before the old one is removed, so the switcher holds both
      // during the transition.
      super.addView(_activescreen.getView());
      super.showNext();
      if (oscreen != null)
        super.removeView(oscreen.getView());

      if (_activescreen != null) {
        Log.d("Screen", "AfterScreenLoaded");
        _activescreen.AfterScreenLoaded();
      }


    } catch (Exception e) {
      Log.e("ScreenLayout", "Error", e);
    } finally {
      _isLoading = false;
      fireScreenLoadedEvent(_activescreen);
      if (_activescreen.getToast() != null && _activescreen.getToast().Image != null) {
        DisplayToast();
      }
      Log.d("ScreenLayout", "Done");
    }

  }

  /**
   * Shows the active screen's toast image centred, for the screen's DisplayTime.
   */
  private void DisplayToast() {
    Toast toast = new Toast(_context);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.setDuration(_activescreen.getToast().DisplayTime);

    ImageView view = new ImageView(_context);
    view.setImageDrawable(_activescreen.getToast().Image);

    toast.setView(view);
    toast.show();
  }

  public void fireEvent(String sourcename, String eventname, String value) {
    _activescreen.FireEvent(sourcename, eventname, value);
  }

  /**
   * Children added without params fill the whole switcher.
   */
  @Override
  protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
    return new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
  }

  public void registerScreenEventListener(ScreenEventListener listener) {
    _eventListeners.add(listener);
  }

  public void unregisterScreenEventListener(ScreenEventListener listener) {
    _eventListeners.remove(listener);
  }

  public void fireScreenLoadedEvent(IScreen screen) {
    if (_isLoading)
      return;

    for (final ScreenEventListener view : _eventListeners)
      view.onLoadScreenDone(screen);
  }

  /**
   * Builds a form post from the active screen's node with the event's source, type and value,
   * gathers control states into it, then hands that same post to each listener.
   */
  public void handleScreenEvent(String sourcename, String eventname, String value) {
    final FormPost post = new FormPost(_activescreen.getNode());
    post.Source = sourcename;
    post.Data = value;
    post.Type = eventname;

    CollectState(post, _activescreen);

    for (final ScreenEventListener listener : _eventListeners)
      listener.onFormPost(post);
  }

  public void fireInformationEvent(Document document, boolean shallReadServerResponse, boolean silent) {
    if (_activescreen == null) {
      Log.w("ScreenLayout", "No active screen. Information event is ignored.");
      return;
    }

    _activescreen.FireInformationEvent(document, shallReadServerResponse, silent);
  }

  public void handleInformationEvent(Document document, boolean shallReadServerResponse, boolean silent) {
    for (final ScreenEventListener view : _eventListeners)
      view.onInformationPost(document, shallReadServerResponse, silent);
  }

  /**
   * Returns whether an active screen received the text.
   */
  public boolean fireScannerEvent(String text) {
    if (_activescreen != null) {
      _activescreen.FireScannerEvent(text);
      return true;
    } else {
      Log.w("ScreenLayout", "No active screen scanner event is ignored");
      return false;
    }
  }

  public boolean fireFunctionKeyEvent(String functionKey) {
    if (_activescreen == null) {
      Log.w("ScreenLayout", "No active screen. Function key event is ignored.");
      return false;
    } else {
      _activescreen.FireFunctionKeyEvent(functionKey);
      return true;
    }
  }

  /**
   * Depth-first walk: a control's state is stored under its name only when the state is non-null
   * and the name is non-empty, and containers are descended into even when their own state is
   * skipped.
   */
  private void CollectState(FormPost post, IControl parent) {
    // store this controls state
    final TreeMap<String, String> state = parent.getState();
    if (state != null && parent.getName().length() > 0)
      post.State.put(parent.getName(), state);

    // for a container the state of each child gets collected
    if (parent instanceof IControlContainer) {
      final ArrayList<IControl> childs = ((IControlContainer) parent).getControls();
      if (childs != null)
        for (final IControl child : childs) {
          CollectState(post, child);
        }
    }

  }

  @Override
  public void onResourcesLoaded() {
    DisplayScreen(_beginLoadScreen, -1);
  }

  /**
   * Every message is reported as handled. AUTOPOST fires only when there is an active screen;
   * DISPLAY_SCREEN shows the message's screen with the stored load animation; AFTERBEGINLOADSCREEN
   * notifies listeners directly, whatever the loading flag says.
   */
  @Override
  public boolean handleMessage(Message msg) {
    if (_activescreen != null && msg.what == this.AUTOPOST) {
      _activescreen.FireEvent(_activescreen.getName(), "auto", "");
    } else if (msg.what == this.DISPLAY_SCREEN) {
      DisplayScreen((IScreen) msg.obj, _beginLoadAnimation);
    } else if (msg.what == this.AFTERBEGINLOADSCREEN) {
      for (final ScreenEventListener view : _eventListeners) {
        if (msg.obj == null)
          view.onLoadScreenDone(null);
        else
          view.onLoadScreenDone((IScreen) msg.obj);
      }
    }
    return true;
  }

  void fireAutoPost() {
    // Runs about 20 ms later on the looper the handler was created on.
    _fireevents.postDelayed(new Runnable() {

      @Override
      public void run() {
        _activescreen.FireEvent(_activescreen.getName(), "auto", "");

      }
    }, 20);
  }

  public void showDialog(DialogFragment dialog) {
    dialog.show(_activity.getFragmentManager(), "dialog");
  }

  public IControlHelper getHelper() {
    return _controlhelper;
  }

  public IScreen getScreen() {
    return _activescreen;
  }

}
