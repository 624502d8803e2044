/*
 * Splash screen that shows a logo, waits for a network connection, then asks the server whether
 * the app may continue before opening MainActivity. Each onResume starts a delayed connectivity
 * check; once connected, and unless _finished is set, a one-time install registration and the
 * intro request are sent. Both requests report to the one listener built in initNetworkListener.
 * When the intro reply has access_state ACCESS_OK, the listener stores the returned service
 * address and app config, may show an alert dialog, and then redirectMain opens MainActivity and
 * closes this screen.
 */
package com.zallera.android.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.zallera.android.R;
import com.zallera.android.data.parser.BasicParser;
import com.zallera.android.data.parser.DefaultParser;
import com.zallera.android.data.parser.IntroDataParser;
import com.zallera.android.global.Singleton;
import com.zallera.android.logic.VKApplication;
import com.zallera.android.network.NetManager;
import com.zallera.android.network.NetManagerListener;
import com.zallera.android.ui.base.XAppCompactBaseActivity;
import com.zallera.android.ui.base.XIntentManager;
import com.zallera.android.util.StringUtil;
import com.zallera.android.util.Tool;
import com.zallera.android.volley.custom.FmApiRequest;

public class IntroActivity extends XAppCompactBaseActivity {

	/**
	 * Any other access_state in a valid intro reply shows an "error" toast and the screen stays
	 * here.
	 */
	private static final int ACCESS_OK  = 0;
	@BindView(R.id.logo) ImageView _home_logo;

	/**
	 * Set in onDestroy and read by the delayed check, so a destroyed screen starts no requests.
	 */
	boolean _finished = false;
	/**
	 * Handles of in-flight requests, kept so a repeat call cancels the old request before sending
	 * a new one.
	 */
	FmApiRequest _installApi = null;
	FmApiRequest _introApi = null;

	private CountDownTimer _countDownTimer;
	private int _countDownValue = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentsViewBind(this, R.layout.activity_intro);
		// Exceptions from the logo load are caught so onCreate still completes without it.
		try {
			Picasso.get()
					.load(R.drawable.intro_logo)
					.into(_home_logo);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen starts a new check and new requests.
		initStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		_finished = true;
	}

	/*
	 * Network 상태를 체크한 후 Intro To MainActivity
	 */
	private void initStart() {
		new Handler().postDelayed(new Runnable() {
			int checking_count = 0;

			@Override
			public void run() {
				int network = Tool.getCurrentNetworkState(IntroActivity.this);

				// The counter moves only while disconnected; 0 through 5 pass, so at most 6 checks
				// 500 ms apart after the 1 s delay. Each wait is a new post, so the main thread is free.
				if (network == Tool.TYPE_NOT_CONNECTED && checking_count++ <= 5) {
					new Handler().postDelayed(this, 500);
					return;
				}

				if (!_finished) {
					if (network == Tool.TYPE_NOT_CONNECTED) {
						// Once the retries run out while still disconnected, only a toast appears,
						// and nothing checks again until the next onResume.
						showToastMessage("Please check network..");
					} else {
						introProcess();
					}
				}
			}
		}, 1000);
	}

	private void introProcess() {
		if (VKApplication.isFirstInstall() == true) {
			// The flag is set before the install request is sent, whatever that request's outcome.
			VKApplication.setFirstInstall();
			procInstall();
		}
		// Sent straight after the install request without waiting for it, so the two replies may
		// arrive in either order.
		procIntro();
	}

	private void procInstall() {
		if (_installApi != null) {
			_installApi.cancel();
			_installApi = null;
		}

		// Nine Build fields joined by "##", in the form BOARD##BRAND##DEVICE##...##PRODUCT.
		String deviceinfo = Build.BOARD + "##" + Build.BRAND + "##" + Build.DEVICE + "##" + Build.DISPLAY + "##" + Build.MANUFACTURER + "##" + Build.HARDWARE + "##" + Build.ID + "##" + Build.MODEL + "##" + Build.PRODUCT;

		String simProvider = VKApplication.getTelCompany();
		_installApi = NetManager.getInstance().reqAppInstall(
				new DefaultParser(),
				_netManagerListener,
				Singleton.I().getAndroidId(),
				String.valueOf(Build.VERSION.SDK_INT),
				simProvider,
				deviceinfo,
				Build.MODEL
		);
	}

	private void procIntro() {
		if (_introApi != null) {
			_introApi.cancel();
			_introApi = null;
		}

		_introApi = NetManager.getInstance().reqIntro(
				new IntroDataParser(),
				_netManagerListener,
				Singleton.I().getAndroidId()
		);
	}

	private void blink() {
		try {
			_countDownValue = 4;
			_countDownTimer = new CountDownTimer(4000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					try {
						if ((_countDownValue % 2) == 0) {
							Picasso.get()
									.load(R.drawable.logo)
									.into(_home_logo);
						} else {
							Picasso.get()
									.load(R.drawable.logo_off)
									.into(_home_logo);
						}

						_countDownValue--;
					} catch (Exception e) {
					}
				}

				@Override
				public void onFinish() {
					redirectMain();
				}
			};

			_countDownTimer.start();
		} catch (Exception e) {
		}
	}

	public void stopCountTimer() {
		try {
			if(_countDownTimer != null) {
				_countDownTimer.cancel();
				_countDownTimer = null;
			}
		} catch (Exception e) {
		}
	}


	private void redirectMain() {
		// MainActivity is pushed 500 ms later, and finish() then closes this screen.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				XIntentManager.getInstance().push(IntroActivity.this, MainActivity.class, true, 0, false);
				finish();
			}
		}, 500);
	}

	@Override
	public void initNetworkListener() {
		// Both procInstall and procIntro pass this one listener, so CMD tells the replies apart.
		_netManagerListener = new NetManagerListener() {

			@Override
			public void onNetworkEvent(String CMD, String strResult, int nNetResult, BasicParser parser, int curCnt, int maxCnt, boolean isLast) {
				try {
					hideIndicator();

					// hideIndicator runs before this check, so the indicator is hidden even when
					// the screen is closing.
					if (isFinishing()) return;

					if ("NET_R_INTRO_SUCCESS".equals(CMD)) {
						IntroDataParser dataParser = (IntroDataParser) parser;
						// A parser error in the intro reply does nothing here, with no toast and
						// no redirect.
						if (dataParser.isError() == false) {
							if (dataParser.get().access_state == ACCESS_OK) {
								VKApplication.setServiceAddress(dataParser.get().server_url);
								Singleton.I().setAppConfig(dataParser.get().appConfigData);

								if(!StringUtil.isNull(dataParser.get().alert_message)) {
									// Copied into final locals so the dialog's click listener can
									// use them.
									final String alert_link = dataParser.get().alert_url;
									final String alert_type = dataParser.get().alert_type;

									showDialogOK(dataParser.get().alert_message, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if(which == DialogInterface.BUTTON_POSITIVE)
												XIntentManager.getInstance().redirectLink(IntroActivity.this, alert_link);

											// With alert_type "update" or "finish" the screen
											// closes instead of continuing. Any other type, null
											// included, goes on to MainActivity, because
											// "update".equals(null) is false.
											if("update".equals(alert_type) || "finish".equals(alert_type))
												finish();
											else
												redirectMain();
										}
									});
								} else {
									redirectMain();
								}
							} else {
								showToastMessage("error");
							}
						}
					} else if ("NET_R_INSTALL_SUCCESS".equals(CMD)) {
						//1. 기기 등록
					} else {
						// Reached for any CMD other than the two successes; a toast shows the
						// server's message only when the parser reports an error.
						Log.d(TAG, "Failure complete");

						if (parser.isError())
							showToastMessage(parser.getErrorData().getDpMsg());
					}

				} catch (Exception e) {
				}
			}

			@Override
			public void onNetworkConnectedFail(boolean bForceQuit, int nNetResult) {
			}

			@Override
			public void onNetworkUploadProgress(BasicParser parser, int nNetResult) {
			}
		};
	}
}
