package jp.co.telvezo.oruhuwe02.activity;

/**
 * A screen that shows the EULA and sets up its own abort button.
 */
public abstract class ResolveBaseActivity extends BaseActivity {
	/**
	 * Whether the EULA is on screen; subclasses keep it.
	 */
	protected boolean mIsShowEula;

	/**
	 * Sets up the screen's abort button, once its layout is in place.
	 */
	protected abstract void setAbortButton();

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		setAbortButton();
	}
}
