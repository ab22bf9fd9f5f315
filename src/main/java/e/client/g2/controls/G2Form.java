/*
 * Represents one screen built from an XML node: a FormLayout wrapping a G2Container main panel,
 * plus screen-wide settings such as scanner mode, dialog display, splash toast, initial focus and
 * start sound. As controls are added to the main panel, ControlAdded gathers actions, the focus
 * target, the post flag and function-key bindings. InitDone then picks the back action and fetches
 * the toast image, and AfterScreenLoaded sets focus and plays the sound. Control, scanner,
 * function-key and information events are forwarded to the helper, and getState reports focus when
 * it has moved away from the configured control.
 */
package e.client.g2.controls;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import e.client.EClientActivity;
import e.client.FormAction.FormActionNavigateTo;
import e.client.common.BitmapDrawableFactory;
import e.client.common.IAction;
import e.client.common.IControl;
import e.client.common.IControlContainer;
import e.client.common.IControlHelper;
import e.client.common.IScreen;
import e.client.common.ISessionList;
import e.client.common.ResourceInfo;
import e.client.common.ResourceLoadedCallback;
import e.client.common.ScannerMode;
import e.client.common.ScreenDisplayMode;
import e.client.common.ToastInfo;
import e.client.g2.common.AControl;
import e.client.g2.views.FormLayout;
import e.client.util.Log;
import e.client.xml.DomHelper;

import java.util.ArrayList;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class G2Form extends AControl implements IScreen, ResourceLoadedCallback {
	
	private ArrayList<IAction> _actions = new ArrayList<IAction>();
	private G2Container _mainpanel;
	private IAction _backaction = null;
	private Node _node;
	private ToastInfo _toast;
	private ScannerMode _scannermode;
	private boolean _causePost = false;
	private ScreenDisplayMode _displaymode;
	private IControl _controlToFocus;
	private String _controlToFocusID;
	private FormLayout _view;
	private String _soundFile;
	
	public G2Form(IControlHelper gui,  Context context, Node xmlNode) {
		super(gui, context, xmlNode);
                // A new function key list is requested before any control of this screen registers
                // its keys in ControlAdded.
                Helper.createNewFunctionKeyList();
			
		_node = xmlNode;
		
		_view = new FormLayout(context);
		_mainpanel = new G2Container(gui, context, xmlNode);
		_view.setMainview(_mainpanel);

		_controlToFocusID = DomHelper.getStringAttribute(xmlNode, "focus", "");
		_soundFile = DomHelper.getStringAttribute(xmlNode, "sound", "");
		
		
		// -1 (the default) turns the scanner off and 1 turns it on, and both values are pushed to
		// the activity at once. 0 marks scanner data as ignored without telling the activity, and
		// any other number leaves the mode null. The cast requires the context to be an
		// EClientActivity.
		int scanner = DomHelper.getIntAttribute(xmlNode, "scanner", -1);
		
		if(scanner == -1){
			_scannermode = ScannerMode.Off;
			((EClientActivity)context).SetScannerMode(_scannermode);
		}else if(scanner == 0){
			_scannermode = ScannerMode.Ignore;
		}else if(scanner == 1){
			_scannermode = ScannerMode.On;
			((EClientActivity)context).SetScannerMode(_scannermode);
		}
		
		String subs = DomHelper.getStringAttribute(xmlNode, "subs", "0");
    	
    	// Only the string 1 shows the screen as a dialog; every other value, including the default
    	// 0, gives a normal screen.
    	if(subs.equals("1"))
    		_displaymode = ScreenDisplayMode.Dialog;
    	else
    		_displaymode = ScreenDisplayMode.Normal;
		
		
		String splas = DomHelper.getStringAttribute(xmlNode, "splImg", "");
		int splaim = DomHelper.getIntAttribute(xmlNode, "splTime", 1500);
    	
    	// A toast is only prepared when a splash image name is given; its display time defaults to
    	// 1500, and its image is filled in later by InitDone or onResourceLoaded.
    	if(splas != null && splas.length() > 0){
    		_toast = new ToastInfo();
    		_toast.ImageName = splas;
    		_toast.DisplayTime = splaim;
    	}
		

		NodeList actions = null;
		Element actionList = null;
		
		// The actions element is looked up from the whole owning document, not from this form's
		// node, and every G2FORMACTION element below it is scanned.
		actionList = DomHelper.getChildElementByName(xmlNode.getOwnerDocument(), "actions");
		
		if (actionList != null){
			actions = actionList.getElementsByTagName("G2FORMACTION"); 
			Element action;
			
			if (actions != null) {
				for (int i = 0; i < actions.getLength(); i++) {
					action = (Element) actions.item(i);
					if (action != null) {
						if (action.getAttribute("type").equalsIgnoreCase(FormActionNavigateTo.TYPE)) {
							String url = action.getAttribute(FormActionNavigateTo.COMMAND);
							if (!(url.startsWith("http://") ||
									url.startsWith("https://") ||
									url.startsWith("ftp://") ||
									url.startsWith("ftps://") )) {
								url = "http://" + url;
							}
							// Navigation actions run immediately while the form is being built,
							// not when a control is used.
							new FormActionNavigateTo(context, url).Execute();
						}
					}				
				}
			}
		}
	}

		
	@Override
	public IControl findControlByName(String name) {
		return findControlByName(name, _mainpanel);
	}

	/**
	 * Searches depth first, comparing names without regard to case, and checks a control's own
	 * name before its children; the first match wins, and null means no control matched.
	 */
	IControl findControlByName(String name, IControlContainer container){
		ArrayList<IControl> controls = container.getControls();
		
		if(controls != null){		
			for (IControl control : controls){
				if(control.getName().equalsIgnoreCase(name))
					return control;
				if(control instanceof IControlContainer){
					IControl childControl = findControlByName(name, (IControlContainer) control);
					if (childControl != null)
						return childControl;
				}		
			}
		}
		return null;
	}	

	@Override
	public void AddControl(IControl control) {
		// Command bars are not placed in the main panel; every other control is.
		if (!(control instanceof G2Commandbar))
			_mainpanel.AddControl(control);

	}

	

	@Override
	public ArrayList<IAction> getActions() {
		return _actions;
	}

	@Override
	public IAction getBackAction() {
		return _backaction;
	}


	@Override
	public void FireEvent(String controlName, String event, String arguments) {
		Helper.FireScreenEvent(controlName, event, arguments);

	}

	@Override
	public void InitDone() {
            // The first action named btnback, btncancel, btnCloseDialog or btnLoginClose (in any
            // case) becomes the back action; later matches are skipped because of the null check.
            for(int i = 0; i < _actions.size(); i++){
                    IAction action = _actions.get(i);
                    
                    if(_backaction == null && (action.getName().equalsIgnoreCase("btnback") || action.getName().equalsIgnoreCase("btncancel") || action.getName().equalsIgnoreCase("btnCloseDialog") || action.getName().equalsIgnoreCase("btnLoginClose")))
                            _backaction = action;
            }
            int num_actions = _actions.size();

            // When no name matched and the screen has exactly one action, that action serves as
            // the back action; with zero or two or more actions it stays null.
            if (_backaction  == null && (num_actions == 1))
            {
            	_backaction = _actions.get(0);	
            }

            // The main panel finishes its own setup before the splash image is looked up.
            _mainpanel.InitDone();

            if(_toast != null){
                    // A cached image is used at once; otherwise the resource is requested, and
                    // onResourceLoaded sets the image when it arrives.
                    if(Helper.existsInStorage(_toast.ImageName))
                            _toast.Image = (Drawable) Helper.getFromStorage(_toast.ImageName);
                    else
                            Helper.requestResource(this, _toast.ImageName);
            }
        }

	@Override
	public void ControlAdded(IControlContainer container, IControl control) {


		// Actions, the focus target and the post flag are recorded before the function key
		// handling below, so the early return for a menu control does not skip them.
		if (control instanceof IAction){
			_actions.add((IAction) control);
		}
		
		// The focus id is matched case-sensitively here, and only the first control with that name
		// is kept.
		if(_controlToFocus  == null && control.getName().equals(_controlToFocusID)){
			_controlToFocus  = control;
		}
		
		// Once any added control causes a post, the whole screen does.
		if(!_causePost && control.CausePost()){
			_causePost  = true;
		}
                
                // Function keys
                if (control instanceof G2MenuCtrl) {
                    G2MenuCtrl menuCtrl = (G2MenuCtrl) control;
                    // Each menu button with a non-blank function key is registered as Button,
                    // using its name when its text is empty; the menu control itself is never
                    // registered because of the return below.
                    for(G2Button b: menuCtrl._buttons) {
                            String fK = b.getFunctionKey();
                            if(fK != null && !fK.trim().isEmpty()) {
                                    String text = b.getText();
                                    if(text.isEmpty())
                                            text = b.getName();
                                    Helper.saveControlFunctionKey(b.getName(), text, "Button", fK);
                            }
                    }
                    return;
                } else if (control instanceof AControl) {
                    AControl aControl = ((AControl)control);
                    String fK = aControl.getFunctionKey();
                    if(fK != null && !fK.trim().isEmpty()) {
                            String text = aControl.getText();
                            if(text.isEmpty())
                                    text = control.getName();
                            String cType = "";

                            // G2StateCmd is tested before G2Button and maps to Button; other
                            // AControl types are saved with an empty type.
                            if (control instanceof G2StateCmd)
                                    cType = "Button";
                            else if (control instanceof MenuItem)
                                    cType = "Menu";
                            else if (control instanceof G2Button)
                                    cType = "Button";

                            Helper.saveControlFunctionKey(control.getName(), text, cType, fK);
                    }
                }
	}

	@Override
	public void AfterScreenLoaded() {
		// Children run their own after-load work first, then focus is set and the sound is played.
		_mainpanel.AfterScreenLoaded();
		
		if(_controlToFocus != null)
			_controlToFocus.Focus();
		
		if(_soundFile != null && !_soundFile.trim().isEmpty())
			Helper.playSound(_soundFile);
	}


	@Override
	public void AfterScreenClosed() {
		_mainpanel.AfterScreenClosed();
	}


	@Override
	public boolean CausePost() {
		return _causePost;
	}


	@Override
	public ArrayList<IControl> getControls() {
		return _mainpanel.getControls();
	}


	@Override
	public ScreenDisplayMode getDisplayMode() {
		return _displaymode;
	}


	@Override
	public Node getNode() {
		return _node;
	}

	@Override
	public ScannerMode getScannerMode() {
		return _scannermode;
	}

	@Override
	public ISessionList getSessions() {
		return null;
	}

	@Override
	public String getText() {
		return CommonProperties.getText();
	}

	@Override
	public ToastInfo getToast() {
		return _toast;
	}

	@Override
	public void onResourceLoaded(ResourceInfo resource) {
		// The image is cached under the resource name so a later InitDone can take it from
		// storage, then attached to the toast.
		BitmapDrawable d = BitmapDrawableFactory.create(Helper, Context.getResources(), resource);
		Helper.putToStorage(resource.Name, d);
		
		_toast.Image = d;		
	}
	
	@Override
	public void onResourceFailedToLoad(ResourceInfo resource) {
		// A failed load stores null under the name and leaves the toast without an image.
		Helper.putToStorage(resource.Name, null);
	}

	@Override
	public boolean hasFocusedControl(){
		// Without a focus target the form reports false.
		if(_controlToFocus != null)
			return _controlToFocus.HasFocus();
		else
			return false;
	}


	@Override
	public View getView() {
		return _view;
	}


	@Override
	public void FireScannerEvent(String data) {
		// Only the On mode forwards data as a read event on the form; Off and Ignore just log a
		// warning.
		if(_scannermode == ScannerMode.On){
			Helper.FireScreenEvent(getName(), "read", data);
		}else{
			Log.w("G2Form", "The scannerdata is being ignored.. this event should not be fired when we are ignoring data?");
		}		
	}


	@Override
	public TreeMap<String, String> getState() {
		// Reports focus only when a control other than the configured one holds it; null comes
		// back when nothing has focus or focus is still on the configured control.
		String s = FindFocusedControl();
		
		if(s != null && !s.equals(this._controlToFocusID)){
			TreeMap<String, String> State = new TreeMap<String, String>();
			State.put("focus", s);
			
			return State;
		}else
			return null;

	}
	
	/**
	 * Walks the main panel's top-level controls in order and returns the first focused name found
	 * in any subtree.
	 */
	String FindFocusedControl(){
		for(IControl c : _mainpanel.getControls()){
			String s = FindFocusedControl(c);
			
			if(s != null)
				return s;
		}
		return null;
	}
	
	String FindFocusedControl(IControl parent){
		// A control that has focus is reported before its children are searched; containers that
		// do not claim focus are descended into.
		if(parent.HasFocus())
			return parent.getName();
		else if (parent instanceof IControlContainer){
			IControlContainer container = (IControlContainer)parent;
			
			for(IControl c : container.getControls()){
				String s = FindFocusedControl(c);
				
				if(s != null)
					return s;
			}	
		}
		return null;
	}
	
        @Override
        public void FireFunctionKeyEvent(String fn) {
                // Find the control associated to the functionkey pressed
                String controlName = Helper.getControlNameByFunctionKey(fn);
                // A key bound through ControlAdded fires on its control; an unbound or blank
                // result fires on the form under the form's own name.
                if(controlName != null && !controlName.trim().isEmpty()) {
                        // Fire event on the associated control
                        Helper.FireScreenEvent(controlName, "functionKey", fn);
                } else {
                        // Fire event on the screen
                        Helper.FireScreenEvent(getName(), "functionKey", fn);
                }
    }

	@Override
	public boolean HasFocus() {
		return false;
	}


	@Override
	public void FireInformationEvent(Document data, boolean shallReadServerResponse, boolean silent) {
		Helper.FireInformationEvent(data, shallReadServerResponse, silent);		
	}
}
