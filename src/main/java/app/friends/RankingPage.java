/*
 * Shows a drill-down ranking list built from the static allItems, where each RankEntry names its
 * parent by parentId and top-level entries use "-1". The constructor asks GameClient to load
 * rankings, retrying once on an exception, and then shows the top level. If allItems is still
 * null, no menu is built and update does nothing. Choosing an entry that has children rebuilds the
 * menu for them. Choosing a leaf hands its data to LinkPage or FriendDetailPage and switches
 * screens.
 */
package app.friends;

import java.util.Vector;

public final class RankingPage extends BaseScreen
{
	public static Vector allItems;

	/**
	 * Kept in row order so that menu.selectedIndex indexes it.
	 */
	private Vector items; //当前显示的排行数据
	private Menu menu;

	public RankingPage()
	{
		this.pageTitle = "排行";
		this.pageMode = 2;
		try
		{
			GameClient.loadRankings();
		}
		catch (Exception e1)
		{
			try
			{
				GameClient.loadRankings();
			}
			catch (Exception e5)
			{
				e5.printStackTrace();
			}
		}

		if (allItems != null)
		{
			// 顶层条目
			this.items = RankingPage.filterByKey("-1");
		}

		if (allItems != null)
		{
			buildMenu(); //构建排行菜单
			add(this.menu);
			this.menu.active = true;
			this.menu.setFocus(0);
		}
	}

	public final void update()
	{
		super.update();
		if (allItems == null)
		{
			return;
		}
		menu.processKeys();
	}

	// 构建排行菜单
	private void buildMenu()
	{
		menu = new ListMenu();
		menu.setWidth(this.screenWidth);
		menu.scrollWrap = false;

		menu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);

		int size = items.size();
		for (int i = 0; i < size; i++)
		{
			RankEntry entry = (RankEntry) items.elementAt(i);
			RowItem rowItem = new RowItem();
			rowItem.width = menu.width; // 宽度

			RowTable table = new RowTable(); //控件组
			table.leftPadding = 10; //左边间隙
			// A 240 px wide screen gives 6 px.
			table.rightPadding = (byte) (this.screenWidth / 40); //右边间隙
			table.itemSpacing = 3; //控件之间间隙
			table.lineSpacing = 3; //控件组内部行间距
			table.font = Common.textFont;
			table.wrapText = false;
			rowItem.setContent(table);

			// 排行信息
			table.addText(entry.title, 0x59a9de).font = Common.textFont;
			table.actions.addElement(table.items.lastElement());
			rowItem.setContent(table);

			menu.add(rowItem);
			rowItem.setContent(table);
		}

	}

	/**
	 * Scans allItems in order and keeps entries whose parentId equals s. Returns an empty Vector
	 * when none match.
	 */
	private static Vector filterByKey(String s)
	{
		Vector filtered = new Vector();
		int size = RankingPage.allItems.size();
		for (int i = 0; i < size; i++)
		{
			RankEntry rank = (RankEntry) RankingPage.allItems.elementAt(i);
			if (rank.parentId.equals(s))
			{
				filtered.addElement(rank);
			}
		}
		return filtered;
	}

	public final void onItemAction(Object o, int x)
	{
		super.onItemAction(o, x);
		if (o == menu)
		{
			MenuItem selectedItem = menu.getSelectedItem();
			// Each row's only action is the title text, so index 0 means the title was chosen.
			if (selectedItem instanceof RowItem && ((RowItem) selectedItem).content.selectedIndex == 0)
			{
				//定位到对应行
				RankEntry rank = (RankEntry) items.elementAt(menu.selectedIndex);
				Vector subItems = RankingPage.filterByKey(rank.id);
				if (subItems.size() == 0) //没有下级数据
				{
					// A leaf with id "0" opens the link page with a null url. Any other leaf opens
					// the friend detail page with its id, detail and title.
					if (rank.id.equals("0"))
					{
						LinkPage.title = rank.title;
						LinkPage.url = null;
						LinkPage.linkId = rank.id;
						GameClient.canvas.nextScreen = 12;
					}
					else
					{
						FriendDetailPage.friendId = rank.id;
						FriendDetailPage.friendInfo = rank.detail;
						FriendDetailPage.friendName = rank.title;
						GameClient.canvas.nextScreen = 11;
					}
				}
				else
				{
					this.items = subItems;
					// The old menu must be removed before buildMenu replaces the menu field, or
					// its reference is lost and it stays in components.
					this.components.removeElement(menu);
					buildMenu();
					this.menu.active = true;
					menu.refresh();
					add(menu);
				}
			}
		}
	}

	public final void onBack()
	{
		// Back leaves the page from any drill-down depth rather than going up one level.
		GameClient.canvas.nextScreen = 0;
	}
}
