/*
 * Collects one line of text in a form or longer text in a text box, picked by the state code given
 * to setState, and shows it on the display or through MainMidlet depending on
 * AppState.STAND_ALONE. The screens are built lazily and re-set on every setState. OK with
 * non-null input returns to the game canvas and then calls the listener with this screen and the
 * stored code, so it can read the text through the public getters. Cancel only returns to the
 * canvas.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class EditScreen implements CommandListener, ItemCommandListener{
	private Command backCommand = new Command("返回", Command.BACK, 0);
	private Command okCommand = new Command("确定", Command.OK, 0);
	private Command cancelCommand = new Command("取消", Command.CANCEL, 0);
	private Form form;
	private TextBox textBox;
	private TextField textField;
	private Alert alert;
	private byte state;
	/**
	 * Static, so it is shared by all instances and kept between calls; it is copied into the text
	 * box only for states 9, 11, 13 and 14 and only when non-null.
	 */
	public static String initialText = null;
	public EventHandler listener;
	
	private Form getForm(){
		if(form==null){
			form = new Form(null);
			form.setCommandListener(this);
		}
		return form;
	}
	
	public final TextBox getTextBox(){
		if(textBox==null){
			textBox = new TextBox(null,null,100,TextField.ANY);
			textBox.setCommandListener(this);
		}
		return textBox;
	}
	
	public final TextField getTextField(){
		if(textField==null){
			textField = new TextField(null,null,16,TextField.ANY);		
		}
		return textField;
	}
	
	private Alert getAlert(){
		if(alert==null){
			alert = new Alert(null);
		}
		return alert;
	}
	
	/**
	 * The code is stored before anything else because commandAction later hands it to the
	 * listener. A code outside both case lists rebuilds nothing but still shows the form as the
	 * previous call left it.
	 */
	public final void setState(byte state){
		this.state = state;
		String title = null;
		
		// the state code picks between the short input form and the full text box
		switch(state){
		case 1:
		case 2:
		case 4:
		case 5:
		case 6:
			setupInputForm(title,TextField.ANY);
			break;
		case 3:
		case 10:
		case 12:
			setupInputForm(title,TextField.NUMERIC);
			break;
		case 9:
		case 11:
		case 13:
		case 14:
			title = "信息编辑";
			TextBox textbox = getTextBox();
			textbox.setString("");
			textbox.removeCommand(okCommand);
			textbox.removeCommand(backCommand);
			textBox.setString("");
			textBox.setTitle(title);
			// The limit drops from the 100 given at creation to 50 before initialText is set, so
			// initialText must be at most 50 chars or the TextBox rejects it.
			textBox.setMaxSize(50);	
			if(initialText!=null){
				textBox.setString(initialText);
			}
			textBox.addCommand(okCommand);
			textBox.addCommand(cancelCommand);
			break;
		default:
			break;
		}
		
		switch(this.state){
		case 9:
		case 11:
		case 13:
		case 14:
			if(AppState.STAND_ALONE){
				Display.getDisplay(AppState.midlet).setCurrent(getTextBox());
			}else{
				MainMidlet.midlet.showScreen(getTextBox());
			}
			break;
		default:
			if(AppState.STAND_ALONE){
				Display.getDisplay(AppState.midlet).setCurrent(getForm());
			}else{
				MainMidlet.midlet.showScreen(getForm());
			}
		}
	}
		
	private void setupInputForm(String title,int constraints){
		Form form = getForm();	
		form.deleteAll();
		form.removeCommand(okCommand);
		form.removeCommand(backCommand);
		getTextField().setMaxSize(16);	
		getTextField().setString("");
		// If the constraints are refused, the exception is dropped and the field keeps its
		// previous constraints.
		try{
			getTextField().setConstraints(constraints);
		}catch(Exception e){}
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.append(textField);
	}

	public final void commandAction(Command cmd, Displayable disp) {
		// Input comes from the screen the OK came from: the form's text field or the TextBox.
		if(cmd==okCommand){ //OK
			String input;
			if(disp==form){
				input = textField.getString();
			}else{
				input = textBox.getString();
			}
			// A null input leaves the current screen up and notifies no one.
			if(input!=null){
				int len = input.length();
				boolean check  = true;
				if(len<0){
					check  = false;
					getAlert().setTitle("错误");
					getAlert().setString("长度输入过短，正确输入为5-12位之间!");
					getAlert().setTimeout(2000);
					getAlert().setType(AlertType.INFO);	
					
					if(AppState.STAND_ALONE){
						Display.getDisplay(AppState.midlet).setCurrent(alert,form);
					}else{
						MainMidlet.midlet.display.setCurrent(alert,form);
					}
					return;
				}
				// The display goes back to the game canvas before the listener runs, so a screen
				// the listener shows afterwards replaces the canvas.
				if(check==true){
					if(AppState.STAND_ALONE){
						Display.getDisplay(AppState.midlet).setCurrent(AppState.GAME_CANVAS);
						AppState.GAME_CANVAS.setFullScreenMode(true);
					}else{
						MainMidlet.midlet.showGameCanvas();
					}
					if(listener!=null){
						listener.onEvent(this,state);
					}
				}
			}
		}else if(cmd==cancelCommand){ //Cancel
			if(AppState.STAND_ALONE){
				Display.getDisplay(AppState.midlet).setCurrent(AppState.GAME_CANVAS);
				AppState.GAME_CANVAS.setFullScreenMode(true);
			}else{
				MainMidlet.midlet.showGameCanvas();
			}
		}
	}
	
	/**
	 * Appends the firing item's label at the end of the text box, since size() is the current text
	 * length.
	 */
	public final void commandAction(Command c, Item item) {
		String chars = item.getLabel();
		getTextBox().insert(chars, getTextBox().size());
	}
}
