/*
 * Shows a list of sharing entries fetched by GET from the game's sharing_menu_list path and, once
 * one is chosen, a name/password form built from its fields. Selecting an entry stores its field
 * list, submit URL and source value, then starts ShowSharingFormTask behind the loading indicator.
 * The form's submit starts SubmitSharingTask, and its second button restarts the refresh task.
 * update sends keys to the sharing menu while it is active, otherwise to the form using the
 * builder's index layout.
 */
package app.friends;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class SharingPage extends BaseScreen
{
	Menu sharingMenu;
	Menu formMenu;
	/**
	 * Read after BaseScreen's constructor has set contentY. The list height is contentHeight + 25
	 * - topOffset.
	 */
	private int topOffset = contentY;
	private RowTable row;
	private Vector sharingList, formFields;
	private String submitUrl;
	private String sourceParam;
	/**
	 * The back action for this instance alone, either 0 or UP_STATUS, set through
	 * setPendingAction.
	 */
	private int status = 0;

	public TextBox nameTF;
	public TextBox passwordTF;
	private TextButton submit;
	private TextButton button;
	public String password;
	public boolean submitted = false;
	private static final int UP_STATUS = 1;

	public SharingPage()
	{
		super.pageTitle = "分享";
		this.pageMode = 2;
		// Fetched before buildMenu, which reads it by index.
		sharingList = getSharingList();
		buildMenu();
		add(this.sharingMenu);
		this.sharingMenu.active = true;
		this.sharingMenu.refresh();

	}

	public void buildMenu()
	{
		// Rows follow sharingList order so onItemAction can index sharingList by selectedIndex.
		// Each row's one action is the entry name.
		this.sharingMenu = new ListMenu();
		this.sharingMenu.setWidth(this.screenWidth);
		this.sharingMenu.scrollWrap = true;
		this.sharingMenu.drawBackground = false;
		this.sharingMenu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight + 25 - this.topOffset);

		for (int i = 0; i < sharingList.size(); i++)
		{
			final AnimationData item = (AnimationData) sharingList.elementAt(i);
			final RowItem rowItem = new RowItem();
			rowItem.width = this.sharingMenu.width;
			rowItem.top = this.contentY;
			rowItem.font = Common.defaultFont;
			this.row = new RowTable();
			this.row.leftPadding = 2;
			// Padding scales with the screen, so 240 px gives 4.
			this.row.rightPadding = (byte) (this.screenWidth / 60);
			this.row.itemSpacing = 2;
			this.row.lineSpacing = 2;
			this.row.font = Common.menuFont;
			this.row.wrapText = false;
			this.row.active = false;

			this.row.setFocus(0);
			this.row.addText(item.name, 0x59a9de).font = Common.textFont;
			this.row.actions.addElement(this.row.items.lastElement());
			rowItem.setContent(this.row);

			this.sharingMenu.add(rowItem);

		}

	}

	public void buildFormMenu()
	{
		formMenu = new Menu();
		formMenu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
		formMenu.drawBackground = false;
		formMenu.lineSpacing = 6;
		formMenu.topMargin = 8;
		this.pageFont = Common.defaultFont;

		// Four fifths of the menu width, so 200 gives 160.
		int tbWidth = (formMenu.width << 2) / 5;
		// The controls are kept in fields not reset here, so a type missing from this form keeps
		// an earlier instance.
		for (int i = 0; i < formFields.size(); i++)
		{
			final FormField item = (FormField) formFields.elementAt(i);
			if (item.type != null && item.type.equals("name"))
			{
				nameTF = new TextBox(item.label, this.pageFont, tbWidth);
				nameTF.setLabelWidth(this.pageFont.stringWidth("啊啊啊啊啊啊"));
			}
			else if (item.type != null && item.type.equals("password"))
			{
				passwordTF = new TextBox(item.label, this.pageFont, tbWidth);
				passwordTF.setInputMode(passwordTF.passwordMode);
				passwordTF.setLabelWidth(this.pageFont.stringWidth("啊啊啊啊啊啊"));
			}
			else if (item.type != null && item.type.equals("source"))
			{

			}
			else if (item.type != null && item.type.equals("submit"))
			{
				submit = new TextButton(item.label, this.pageFont);
			}
			else if (item.type != null && item.type.equals("button"))
			{
				button = new TextButton(item.label, this.pageFont);
			}
		}
		// All four controls must exist before any is added. That gives 0 name, 1 password, 2
		// submit and 3 second button, which update relies on.
		if (nameTF != null && passwordTF != null && submit != null && button != null)
		{
			formMenu.add(nameTF);
			formMenu.breakAfter(nameTF);

			formMenu.add(passwordTF);
			formMenu.breakAfter(passwordTF);

			formMenu.add(submit);
			// Puts the right edge of submit 10 px left of screen centre, so a 240 px screen and a
			// 50 px button give left 70.
			submit.left = screenWidth / 2 - 10 - submit.width;

			formMenu.addInline(button);
			button.left += 20;
		}
	}

	public void reloadPage()
	{
		GameClient.showLoading();
		new RefreshSharingTask(this).start();
	}

	private static Vector getSharingList()
	{
		Vector itemsList = null;
		try
		{
			// GETs the menu list for GameClient.gameId, logs it as UTF-8 and parses it from a byte
			// stream. Any exception returns an empty Vector.
			final byte[] data = GameClient.get("/op/games/" + GameClient.gameId + "/sharing/sharing_menu_list");
			String response = new String(data, "UTF-8");
			Common.log("getSharing" + response);
			final ByteArrayInputStream str = new ByteArrayInputStream(data);
			itemsList = GameClient.parseItems(str);
		}
		catch (Exception e)
		{
			new StringBuffer("getSharingList").append(e.getMessage()).toString();
			e.printStackTrace();
			return new Vector();
		}
		return itemsList;
	}

	public final void update()
	{
		super.update();
		if (this.sharingMenu != null && this.sharingMenu.active)
		{
			this.sharingMenu.processKeys();
		}
		else if (this.formMenu != null && this.formMenu.active) //表单菜单，即编辑界面
		{
			// On index 0, DOWN moves to the password box and UP is ignored. Indices 2 and 3 swap
			// with RIGHT or LEFT, and UP returns to the password box. Index 1 uses the menu's own
			// handling.
			if (formMenu.selectedIndex == 0)
			{
				switch (KeyState.action)
				{
				case Canvas.UP:
					break;
				case Canvas.DOWN:
					formMenu.setFocus(1);
					break;
				case Canvas.FIRE:
					formMenu.processKeys();
					break;
				}
			}
			else if (formMenu.selectedIndex == 2)
			{
				switch (KeyState.action)
				{
				case Canvas.UP:
					formMenu.setFocus(1);
					break;
				case Canvas.RIGHT:
					formMenu.setFocus(3);
					break;
				case Canvas.FIRE:
					formMenu.processKeys();
					break;
				}
			}
			else if (formMenu.selectedIndex == 3)
			{
				switch (KeyState.action)
				{
				case Canvas.UP:
					formMenu.setFocus(1);
					break;
				case Canvas.LEFT:
					formMenu.setFocus(2);
					break;
				case Canvas.FIRE:
					formMenu.processKeys();
					break;
				}
			}
			else
			{
				formMenu.processKeys();
			}
		}
	}

	public final void onItemAction(Object o, int indexOfEvent)
	{
		super.onItemAction(o, indexOfEvent);
		if (o == sharingMenu)
		{ //点击设置
			AnimationData item = (AnimationData) sharingList.elementAt(sharingMenu.selectedIndex);
			formFields = item.fields;
			submitUrl = item.submitUrl;
			// The last field of type source wins. If there is none, the earlier sourceParam stays.
			for (int i = 0; i < item.fields.size(); i++)
			{
				if (((FormField) item.fields.elementAt(i)).type.equals("source"))
				{
					sourceParam = ((FormField) item.fields.elementAt(i)).value;
				}
			}

			GameClient.showLoading();
			new ShowSharingFormTask(this).start();
		}
		else if (o == formMenu) //这里是更新设置按钮点击
		{

			MenuItem focus = formMenu.getSelectedItem();
			// Every field whose label matches the focused control and whose type fits runs its
			// action.
			for (int i = 0; i < formFields.size(); i++) //form菜单的输入框处理
			{
				final FormField item = (FormField) formFields.elementAt(i);
				if (focus instanceof TextBox)
				{
					if (((TextBox) focus).label.equals(item.label) && item.type.equals("name"))
					{
						GameClient.getInput().requestInput((byte) 92);
					}
					else if (((TextBox) focus).label.equals(item.label) && item.type.equals("password"))
					{
						GameClient.getInput().requestInput((byte) 93);
					}
				}
				else if (focus instanceof TextButton) //form菜单的按钮处理
				{
					if (((TextButton) focus).text.equals(item.label) && item.type.equals("submit"))
					{
						// Submits when the name text and the password string are non-empty.
						if (nameTF.text != null && passwordTF.text != null && nameTF.text.length() != 0 && password.length() != 0)
						{
							GameClient.showLoading();
							new SubmitSharingTask(this).start(); //form提交请求
						}
						else if (nameTF.text == null || passwordTF.text == null || nameTF.text.length() == 0 || passwordTF.text.length() == 0)
						{
							// Shown when either text box's text is null or empty.
							GameClient.showMessage("用户名或者密码不能为空！！");
						}
					}
					else if (((TextButton) focus).text.equals(item.label) && item.type.equals("button"))
					{
						reloadPage();
					}
				}
			}
		}
	}

	/**
	 * 更新用户第三方设置信息
	 */
	public static boolean updateSharingSetting(String key, String name, String pwd, String source)
	{
		try
		{
			// key holds three "@"-separated parts, and the middle one is replaced by gameId, so
			// "a/@x@/b" with gameId 7 posts to "a/7/b". Name and password are encoded and source
			// is sent as it is. Returns true only for result code "0" and false on any exception.
			String[] url = Common.split(key, "@");
			byte[] data = GameClient.post(url[0] + GameClient.gameId + url[2], "name=" + GameClient.encode(name) + "&password=" + GameClient.encode(pwd) + "&source=" + source);
			String response = new String(data, "UTF-8");
			Common.log("updateUserSetting" + response);
			GameClient.handleResult(response);
			return GameClient.getResultCode(response).equals("0");
		}
		catch (Exception e)
		{
			new StringBuffer("updateUserSetting").append(e.getMessage()).toString();
			e.printStackTrace();
			return false;
		}
	}

	public final void onBack()
	{

		// UP_STATUS sends back to screen 10 once and then resets to 0. Any other value leaves
		// nextScreen unchanged.
		switch (status)
		{
		case 0:
			GameClient.canvas.nextScreen = 0;
			break;
		case UP_STATUS:
			GameClient.canvas.nextScreen = 10;
			this.status = 0;
			break;
		}
	}

	static void setPendingAction(SharingPage thisPage, int pendingAction)
	{
		// Sets the per-instance back action that onBack reads.
		thisPage.status = pendingAction;
	}

	static String getSubmitUrl(SharingPage thisPage)
	{
		return thisPage.submitUrl;
	}

	static String getSourceParam(SharingPage thisPage)
	{
		return thisPage.sourceParam;
	}
}
