/*
 * Holds constants for network results: integer NET_ERROR codes and SUCCESS/FAIL string pairs. Each
 * NetManager req method passes one string pair to its FmApiRequest. Each string's value equals its
 * constant's name, so the text alone shows which call and which outcome it stands for.
 */
package com.zallera.android.network;

public class NetworkResultState {

	// 오류값
	public static final int			NET_ERROR_NOT_DEFINE				= 0;      // 미정
	/**
	 * The codes 0 to 6 are all different; a new code needs a value of its own to stay
	 * distinguishable.
	 */
	public static final int			NET_ERROR_CONNECT_FAIL				= 1;      // 접속 실패
	public static final int			NET_ERROR_FORCE_UPDATE				= 2;      // 강제 업데이트
	public static final int			NET_ERROR_DO_LOG_OUT				= 3;      // 로그 아웃
	public static final int			NET_ERROR_POPUP_MSG					= 4;      // 팝업 메시지
	public static final int			NET_ERROR_UPDATE_AOI				= 5;
	public static final int			NET_ERROR_SERVER_DOWN				= 6;      // 서버 다운

	/**
	 * Pair passed by reqAppInstall; every pair below belongs to one req method in the same way.
	 */
	public static final String		NET_R_INSTALL_SUCCESS				= "NET_R_INSTALL_SUCCESS";
	public static final String		NET_R_INSTALL_FAIL					= "NET_R_INSTALL_FAIL";
	
	public static final String		NET_R_INTRO_SUCCESS					= "NET_R_INTRO_SUCCESS";
	public static final String		NET_R_INTRO_FAIL					= "NET_R_INTRO_FAIL";
	
	
	public static final String		NET_R_PURCHASE_SUCCESS				= "NET_R_PURCHASE_SUCCESS";
	public static final String		NET_R_PURCHASE_FAIL					= "NET_R_PURCHASE_FAIL";
	
	public static final String		NET_R_CHECKIN_SUCCESS				= "NET_R_CHECKIN_SUCCESS";
	public static final String		NET_R_CHECKIN_FAIL					= "NET_R_CHECKIN_FAIL";
	
	public static final String		NET_R_APP_CFG_SUCCESS				= "NET_R_APP_CFG_SUCCESS";
	public static final String		NET_R_APP_CFG_FAIL					= "NET_R_APP_CFG_FAIL";
	
	/**
	 * Pair passed by reqConComplete; the CONCLOSE pair below is passed by reqConClose.
	 */
	public static final String		NET_R_CONCOMPLETE_SUCCESS			= "NET_R_CONCOMPLETE_SUCCESS";
	public static final String		NET_R_CONCOMPLETE_FAIL				= "NET_R_CONCOMPLETE_FAIL";
	

	public static final String		NET_R_CONCLOSE_SUCCESS				= "NET_R_CONCLOSE_SUCCESS";
	public static final String		NET_R_CONCLOSE_FAIL					= "NET_R_CONCLOSE_FAIL";
	
	/**
	 * Pair passed by reqPingPong.
	 */
	public static final String		NET_R_PINGPONG_SUCCESS				= "NET_R_PINGPONG_SUCCESS";
	public static final String		NET_R_PINGPONG_FAIL					= "NET_R_PINGPONG_FAIL";
	
	/**
	 * Pair passed by reqAppInstallRefer.
	 */
	public static final String		NET_R_INSTALL_REFER_SUCCESS			= "NET_R_INSTALL_REFER_SUCCESS";
	public static final String		NET_R_INSTALL_REFER_FAIL			= "NET_R_INSTALL_REFER_FAIL";
	
}
