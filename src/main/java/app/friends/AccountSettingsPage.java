/*
 * Shows account settings as a three-step flow: a list of setting entries taken from GameClient
 * when the page is built, a confirm list of allow/deny rows loaded from the chosen entry's
 * listUrl, and an optional name/password form. update sends keys to whichever of settingsMenu,
 * confirmMenu or formMenu is active, checked in that order. onItemAction moves the flow on by
 * starting background tasks behind the loading indicator. The static helpers that take a page are
 * the hooks those tasks use; UpdateSettingTask reads the submit URL, source and config id through
 * them and calls reloadPage after a successful post.
 */
package app.friends;

import java.io.ByteArrayInputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;

public final class AccountSettingsPage extends BaseScreen
{
	/**
	 * Read after the BaseScreen constructor has set contentY. List heights use contentHeight + 25
	 * - topOffset, so contentY 30 and contentHeight 200 give 195.
	 */
	private int topOffset = contentY;
	Menu settingsMenu;
	Menu confirmMenu;
	Menu formMenu;
	private RowTable row;
	/**
	 * confirmItems holds the confirmMenu entries in row order. formFields is the chosen entry's
	 * field list, which buildFormMenu and the form actions walk.
	 */
	private Vector confirmItems, formFields;
	private String submitUrl;
	private String sourceParam;
	private String configId;
	/**
	 * Set on every confirmMenu action, even before the empty-selection check. The permission and
	 * form branches read it.
	 */
	private AnimationData chosenItem = null;

	public TextBox nameTF;
	public TextBox passwordTF;
	private TextButton submit;
	private TextButton button;
	/**
	 * Checked for emptiness on submit and sent as the password by UpdateSettingTask, while
	 * nameTF.text is sent as the name.
	 */
	public String password;
	/**
	 * Written by UpdateSettingTask with the boolean returned by updateUserSetting.
	 */
	public boolean submitted = false;
	private static final int UP_STATUS = 1;

	/**
	 * Static, so each new page replaces it. buildSettingsMenu and the settingsMenu action index
	 * into it by row position.
	 */
	private static Vector settingsList;
	/**
	 * Copied from the chosen settings entry just before the reload task starts. loadSettingList
	 * posts to it.
	 */
	private String listUrl;

	public AccountSettingsPage()
	{
		super.pageTitle = "账户设置";
		this.pageMode = 2;
		// The list must be in place before buildSettingsMenu, which reads it by index.
		AccountSettingsPage.settingsList = GameClient.getAccountSettings();
		Common.log("aaaa" + AccountSettingsPage.settingsList.size());
		buildSettingsMenu();
		add(this.settingsMenu);
		// Active so update gives it keys ahead of the other two menus.
		this.settingsMenu.active = true;
		this.settingsMenu.refresh();

	}

	/**
	 * One row per settingsList entry, in order, so settingsMenu.selectedIndex indexes settingsList
	 * in onItemAction.
	 */
	private void buildSettingsMenu()
	{
		this.settingsMenu = new ListMenu();
		this.settingsMenu.setWidth(this.screenWidth);
		this.settingsMenu.scrollWrap = true;
		this.settingsMenu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight + 25 - this.topOffset);

		for (int i = 0; i < AccountSettingsPage.settingsList.size(); i++)
		{
			AnimationData item = (AnimationData) AccountSettingsPage.settingsList.elementAt(i);
			final RowItem rowItem = new RowItem();
			rowItem.width = this.settingsMenu.width;
			rowItem.top = this.contentY;
			rowItem.font = Common.defaultFont;
			this.row = new RowTable();
			this.row.leftPadding = 2;
			// Padding scales with the screen, so 240 px wide gives 4.
			this.row.rightPadding = (byte) (this.screenWidth / 60);
			this.row.itemSpacing = 2;
			this.row.lineSpacing = 2;
			this.row.font = Common.textFont;
			this.row.wrapText = false;
			this.row.active = false;

			this.row.setFocus(0);
			// The name text is the row's single action, so picking it makes the row's
			// selectedIndex 0.
			this.row.addText(item.name, 0x59a9de).font = Common.textFont;
			this.row.actions.addElement(this.row.items.lastElement());
			rowItem.setContent(this.row);

			this.settingsMenu.add(rowItem);

		}
	}

	/**
	 * Splits key at "?" and posts the first part with the second as the body, so "path?a=1" posts
	 * "a=1" to "path". The reply is logged as UTF-8 and parsed from a byte stream. Any exception
	 * in splitting, posting or parsing returns an empty Vector.
	 */
	private static Vector parseSettingList(String key)
	{
		Vector itemsList = null;

		try
		{
			String[] keyItem = Common.split(key, "?");
			byte[] data = GameClient.post(keyItem[0], keyItem[1]);
			Common.log("getSettingList" + new String(data, "UTF-8"));
			ByteArrayInputStream str = new ByteArrayInputStream(data);

			itemsList = GameClient.parseItems(str);

		}
		catch (Exception e)
		{
			new StringBuffer("getSettingList").append(e.getMessage()).toString();
			e.printStackTrace();
			return new Vector();
		}
		return itemsList;

	}

	public static boolean updateUserSetting(String key, String name, String pwd, String source, String configId)
	{
		try
		{
			// Name and password pass through GameClient.encode, but source and configId are
			// appended as they are.
			byte[] data = GameClient.post(key, "name=" + GameClient.encode(name) + "&password=" + GameClient.encode(pwd) + "&source=" + source + "&config_id=" + configId);
			String response = new String(data, "UTF-8");
			Common.log("updateUserSetting" + response);
			// handleResult runs on the reply before the result code is checked. The method returns
			// true only for code "0" and returns false on any exception.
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

	private void startReloadTask()
	{
		// Loading is shown before the RefreshSettingsTask thread starts.
		GameClient.showLoading();
		new RefreshSettingsTask(this).start();
	}

	public final void update()
	{
		super.update();
		// Only the first active menu, in the order settings, confirm, form, gets keys each frame.
		if (this.settingsMenu != null && this.settingsMenu.active)
		{
			this.settingsMenu.processKeys();
		}
		else if (this.confirmMenu != null && this.confirmMenu.active)
		{
			this.confirmMenu.processKeys();
		}
		else if (this.formMenu != null && this.formMenu.active)
		{
			// Form indices follow buildFormMenu's add order: 0 name, 1 password, 2 submit, 3 the
			// second button. On 0, 2 and 3 only the listed keys act and FIRE goes to the
			// menu. Index 1 uses the menu's own handling.
			if (this.formMenu.selectedIndex == 0)
			{
				switch (KeyState.action)
				{
				// Up is swallowed on the first field.
				case Canvas.UP:
					break;
				case Canvas.DOWN:
					this.formMenu.setFocus(1);
					break;
				case Canvas.FIRE:
					this.formMenu.processKeys();
					break;
				}
			}
			else if (this.formMenu.selectedIndex == 2)
			{
				switch (KeyState.action)
				{
				case Canvas.UP:
					this.formMenu.setFocus(1);
					break;
				case Canvas.RIGHT:
					this.formMenu.setFocus(3);
					break;
				case Canvas.FIRE:
					this.formMenu.processKeys();
					break;
				}
			}
			else if (this.formMenu.selectedIndex == 3)
			{
				switch (KeyState.action)
				{
				case Canvas.UP:
					this.formMenu.setFocus(1);
					break;
				case Canvas.LEFT:
					this.formMenu.setFocus(2);
					break;
				case Canvas.FIRE:
					this.formMenu.processKeys();
					break;
				}
			}
			else
			{
				this.formMenu.processKeys();
			}
		}
	}

	public final void onItemAction(Object o, int indexOfEvent)
	{
		super.onItemAction(o, indexOfEvent);
		if (o == this.confirmMenu)
		{
			final RowItem rowItem = (RowItem) this.confirmMenu.getSelectedItem();
			// chosenItem keeps the chosen entry for the permission and form steps below.
			this.chosenItem = (AnimationData) this.confirmItems.elementAt(this.confirmMenu.selectedIndex);

			// If the row has no selected action there is nothing to run, but chosenItem has
			// already been replaced.
			if (rowItem.content.selectedIndex == -1)
			{
				return;
			}
			final MenuItem choice = (MenuItem) rowItem.content.actions.elementAt(rowItem.content.selectedIndex);
			// Entries with settingType "0" only toggle permission: allow sets "1", deny sets "0",
			// and both then reload. Other types open a form on allow.
			if (this.chosenItem.settingType.equals("0"))
			{

				if ("允许".equals(choice.text))
				{
					GameClient.setPermission(this.chosenItem.settingId, "1");
					startReloadTask();
				}
				else if ("拒绝".equals(choice.text))
				{
					GameClient.setPermission(this.chosenItem.settingId, "0");
					startReloadTask();
				}
				return;
			}
			if ("允许".equals(choice.text))
			{
				this.formFields = this.chosenItem.fields;
				this.submitUrl = this.chosenItem.submitUrl;
				// Scans every field. The last source and config_id values win, and a missing type
				// leaves the earlier value in place.
				for (int i = 0; i < this.chosenItem.fields.size(); i++)
				{
					if (((FormField) this.chosenItem.fields.elementAt(i)).type.equals("source"))
					{
						this.sourceParam = ((FormField) this.chosenItem.fields.elementAt(i)).value;
					}
					else if (((FormField) this.chosenItem.fields.elementAt(i)).type.equals("config_id"))
					{
						this.configId = ((FormField) this.chosenItem.fields.elementAt(i)).value;
					}
				}

				GameClient.showLoading();
				new ShowSettingFormTask(this).start();
			}
			else if ("拒绝".equals(choice.text))
			{
				GameClient.setPermission(this.chosenItem.settingId, "0");
				startReloadTask();
			}
		}
		else if (o == this.settingsMenu)
		{
			// Rows were added in settingsList order, so selectedIndex picks the matching entry.
			// Its listUrl feeds the reload.
			final AnimationData item = (AnimationData) AccountSettingsPage.settingsList.elementAt(this.settingsMenu.selectedIndex);
			this.listUrl = item.listUrl;
			startReloadTask();
		}
		else if (o == this.formMenu)
		{

			final MenuItem focus = this.formMenu.getSelectedItem();
			// Every form field whose label equals the focused control's and whose type fits runs
			// its action, so the loop acts on all matches.
			for (int i = 0; i < this.formFields.size(); i++)
			{
				final FormField item = (FormField) this.formFields.elementAt(i);
				if (focus instanceof TextBox)
				{
					if (((TextBox) focus).label.equals(item.label) && item.type.equals("name"))
					{
						GameClient.getInput().requestInput((byte) 90);
					}
					else if (((TextBox) focus).label.equals(item.label) && item.type.equals("password"))
					{
						GameClient.getInput().requestInput((byte) 91);
					}
				}
				else if (focus instanceof TextButton)
				{
					if (((TextButton) focus).text.equals(item.label) && item.type.equals("submit"))
					{
						// UpdateSettingTask starts only when the name text and the password string
						// are non-empty.
						if (this.nameTF.text != null && this.passwordTF.text != null && this.nameTF.text.length() != 0
								&& this.password.length() != 0)
						{
							GameClient.showLoading();
							new UpdateSettingTask(this).start();
						}
						else if (this.nameTF.text == null || this.passwordTF.text == null || this.nameTF.text.length() == 0
								|| this.passwordTF.text.length() == 0)
						{
							// Shown when either text box's text is null or empty.
							GameClient.showMessage("用户名或者密码不能为空！！");
						}
					}
					else if (((TextButton) focus).text.equals(item.label) && item.type.equals("button"))
					{
						// The second button restarts the reload task instead of submitting.
						startReloadTask();
					}
				}
			}
		}
	}

	//*******************************************账户设置功能****************************************** 
	public final void onBack()
	{
		// pendingAction is static, so a refresh marked by markPendingRefresh applies to whichever
		// instance goes back next. UP_STATUS goes to page 8 once, then resets to 0.
		switch (pendingAction)
		{
		case 0:
			GameClient.canvas.nextScreen = 0;
			return;
		case UP_STATUS:
			GameClient.canvas.nextScreen = 8;
			pendingAction = 0;
			return;
		}
	}

	static void loadSettingList(AccountSettingsPage thisPage)
	{
		// Takes the page so a task thread can fill confirmItems from the current listUrl.
		thisPage.confirmItems = AccountSettingsPage.parseSettingList(thisPage.listUrl);
	}

	/**
	 * 构建同意二级菜单
	 */
	static void buildConfirmMenu(AccountSettingsPage thisPage)
	{
		// Replaces confirmMenu with rows in confirmItems order. onItemAction relies on that order
		// when it indexes confirmItems by selectedIndex.
		thisPage.confirmMenu = new ListMenu();
		thisPage.confirmMenu.setWidth(thisPage.screenWidth);
		thisPage.confirmMenu.scrollWrap = true;
		thisPage.confirmMenu.setBounds(thisPage.contentX, thisPage.contentY, thisPage.contentWidth, thisPage.contentHeight + 25 - thisPage.topOffset);

		for (int i = 0; i < thisPage.confirmItems.size(); i++)
		{
			final AnimationData item = (AnimationData) thisPage.confirmItems.elementAt(i);
			final RowItem rowItem = new RowItem();
			rowItem.width = thisPage.confirmMenu.width;
			rowItem.top = thisPage.contentY;
			rowItem.font = Common.defaultFont;
			thisPage.row = new RowTable();
			thisPage.row.leftPadding = 2;
			thisPage.row.rightPadding = (byte) (thisPage.screenWidth / 60);
			thisPage.row.itemSpacing = 2;
			thisPage.row.lineSpacing = 2;
			thisPage.row.font = Common.defaultFont;
			thisPage.row.wrapText = false;
			thisPage.row.active = false;

			thisPage.row.setFocus(0);
			// Wraps the description to the row's inner width: rowItem width minus both paddings
			// and both margins.
			Common.addWrappedText(thisPage.row, item.description, rowItem.width - thisPage.row.leftPadding - thisPage.row.rightPadding - rowItem.marginLeft - rowItem.marginRight, 0);
			final MenuItem allowItem = new MenuItem(0x59a9de, "允许", Common.defaultFont);
			// Allow starts at the left padding on a new line after the description. Deny follows
			// inline and is then moved 20 px further right.
			allowItem.left = thisPage.row.leftPadding;
			thisPage.row.add(allowItem);
			final MenuItem denyItem = new MenuItem(0x59a9de, "拒绝", Common.defaultFont);
			thisPage.row.addInline(denyItem);
			denyItem.left += 20;

			// This holds exactly when bindState is "1": only deny is added to actions and allow is
			// drawn in 0xADADAD. For "0" only allow can be chosen. Any other value adds no action.
			if (item.bindState.equals("1") || (item.fields != null && item.bindState.equals("1")))
			{
				thisPage.row.actions.addElement(denyItem);
				allowItem.color = 0xADADAD;
			}
			else if (item.bindState.equals("0"))
			{
				thisPage.row.actions.addElement(allowItem);
				denyItem.color = 0xADADAD;
			}

			// Bound entries that have a field list get an extra inline label, with the shorter
			// text on screens narrower than 240 px.
			if (item.fields != null && item.bindState.equals("1"))
			{
				//已绑定标记
				MenuItem boundItem = null;
				if (thisPage.screenWidth < 240)
				{
					boundItem = new MenuItem(0x59a9de, "已绑定", Common.defaultFont);
				}
				else
				{
					boundItem = new MenuItem(0x59a9de, "账号已绑定", Common.defaultFont);
				}
				boundItem.color = 0xADADAD;
				thisPage.row.addInline(boundItem);
				boundItem.left += 20;
			}

			rowItem.setContent(thisPage.row);

			thisPage.confirmMenu.add(rowItem);
		}

	}

	static void markPendingRefresh()
	{
		// Sets the static flag that onBack reads, so it outlives this page instance.
		pendingAction = UP_STATUS;
	}

	/**
	 * 构建表单菜单
	 */
	static void buildFormMenu(AccountSettingsPage thisPage)
	{
		thisPage.formMenu = new Menu();
		thisPage.formMenu.setBounds(thisPage.contentX, thisPage.contentY, thisPage.contentWidth, thisPage.contentHeight);
		thisPage.formMenu.drawBackground = false;
		thisPage.formMenu.lineSpacing = 6;
		thisPage.formMenu.topMargin = 8;
		thisPage.pageFont = Common.defaultFont;

		// Text boxes take four fifths of the menu width, so 200 gives 160. Labels get the rendered
		// width of the six-character sample string.
		int tbWidth = (thisPage.formMenu.width << 2) / 5;
		// The controls live in page fields that are not cleared here, so a type missing from this
		// form keeps an earlier instance.
		for (int i = 0; i < thisPage.formFields.size(); i++)
		{
			final FormField item = (FormField) thisPage.formFields.elementAt(i);
			if (item.type != null && item.type.equals("name"))
			{
				thisPage.nameTF = new TextBox(item.label, thisPage.pageFont, tbWidth);
				thisPage.nameTF.setLabelWidth(thisPage.pageFont.stringWidth("啊啊啊啊啊啊"));
			}
			else if (item.type != null && item.type.equals("password"))
			{
				thisPage.passwordTF = new TextBox(item.label, thisPage.pageFont, tbWidth);
				thisPage.passwordTF.setInputMode(thisPage.passwordTF.passwordMode);
				thisPage.passwordTF.setLabelWidth(thisPage.pageFont.stringWidth("啊啊啊啊啊啊"));
			}
			else if (item.type != null && item.type.equals("source"))
			{

			}
			else if (item.type != null && item.type.equals("submit"))
			{
				thisPage.submit = new TextButton(item.label, thisPage.pageFont);
			}
			else if (item.type != null && item.type.equals("button"))
			{
				thisPage.button = new TextButton(item.label, thisPage.pageFont);
			}
		}
		// Nothing is added unless all four controls exist. This keeps the indices 0 to 3 that
		// update's key handling expects.
		if (thisPage.nameTF != null && thisPage.passwordTF != null && thisPage.submit != null && thisPage.button != null)
		{
			thisPage.formMenu.add(thisPage.nameTF);
			thisPage.formMenu.breakAfter(thisPage.nameTF);

			thisPage.formMenu.add(thisPage.passwordTF);
			thisPage.formMenu.breakAfter(thisPage.passwordTF);

			thisPage.formMenu.add(thisPage.submit);
			// Puts the right edge of submit 10 px left of the page center, e.g. page 240 and
			// button 50 → left 70.
			thisPage.submit.left = thisPage.screenWidth / 2 - 10 - thisPage.submit.width;

			thisPage.formMenu.addInline(thisPage.button);
			// Moves the second button 20 px right of where addInline placed it.
			thisPage.button.left += 20;
		}

	}

	/**
	 * Returns the submit URL held in submitUrl, which UpdateSettingTask posts to.
	 */
	static String getSubmitUrl(AccountSettingsPage thisPage)
	{
		return thisPage.submitUrl;
	}

	/**
	 * Shared by all instances. 0 makes back go to screen 0.
	 */
	private static int pendingAction = 0;

	static String getSourceParam(AccountSettingsPage thisPage)
	{
		return thisPage.sourceParam;
	}

	static String getConfigId(AccountSettingsPage thisPage)
	{
		return thisPage.configId;
	}

	static void reloadPage(AccountSettingsPage thisPage)
	{
		// Lets task classes restart the reload, as UpdateSettingTask does after a successful
		// submit.
		thisPage.startReloadTask();
	}
}
