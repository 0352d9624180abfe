/*
 * Posts the account form on its own thread with the page's submit URL, name text, password, source
 * and config id. It stores the outcome in submitted, hides loading, and reloads the page on
 * success.
 */
package app.friends;

final class UpdateSettingTask extends Thread
{
    private AccountSettingsPage page=null;

    UpdateSettingTask(AccountSettingsPage thePage)
    {
        super();
        page=thePage;
    }

    public final void run()
    {

        page.submitted=AccountSettingsPage.updateUserSetting(AccountSettingsPage.getSubmitUrl(page),page.nameTF.text,page.password,AccountSettingsPage.getSourceParam(page),AccountSettingsPage.getConfigId(page));
        GameClient.hideLoading();
        if(page.submitted)
        {
        	AccountSettingsPage.reloadPage(page);
        }
    }
}
