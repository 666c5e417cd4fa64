/*
 * Holds shared screen-size constants for a 1920 by 1080 display and a mutable BIGSIZE flag that
 * starts true. It also holds slash-bounded path fragments; the assets config path equals
 * game_menue_data_img_dir joined with game_menue_sdcard_config_nm.
 */
package com.talsavia.ptsdk.util;

public class GrapeOverallStatus {
	public static final int HEIGHT_1080 = 1080;
	public static final int WIDTH_1080 = 1920;
	public static boolean BIGSIZE = true;
	public static final int NEAR_WIDTH_1080 = 1800;
	public static final int NEAR_HEIGHT_1080 = 900;
	public static final String game_menue_sdcard_config_nm = "/t.b";
	public static final String game_menue_data_path = "/data/data";
	public static final String game_menue_data_img_dir = "/ptsdk";
	public static final String game_menue_img_dir = "/";
	public static final String game_menue_resource_dir = "/putaogame/ptsdk/";
	public static final String game_menue_assent_cofig_dir = "/ptsdk/t.b";
	
	
}
