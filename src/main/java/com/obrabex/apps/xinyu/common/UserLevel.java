/*
 * Turns a user level into display data: an HTML font tag whose colour and name depend on the
 * level, and a drawable id for the level icon.
 */
package com.obrabex.apps.xinyu.common;

import com.obrabex.apps.xinyu.R;

public class UserLevel {
	public static String getLevelHtmlText(int level){
		String levelColor;		
		StringBuffer html = new StringBuffer();
		// Colour bands: level 5 or below (including 0 and negatives) gets the first colour, 6 to 8
		// the second, and 9 or above the third.
		if(level <= 5){
			levelColor = "#c56b44";
		}else if(level > 5 && level <= 8){
			levelColor = "#ff4a9b";
		}else{
			levelColor = "#814aff";
		}
		// Example: level 7 wraps the case-7 name in the second colour.
		html.append("<font color= '"+ levelColor +"'>" + getUserLevelName(level) +"</font>");
		return html.toString();	
		
	}
	
	  private static String getUserLevelName(int level) {
	        // Levels outside 1 to 10 keep this level-1 name. Level 12, for example, shows the
	        // third colour with the level-1 name.
	        String nameLevel = "一级美人";
	        switch (level) {
	            case 1:
	                nameLevel = "一级美人";  
	                break;
	            case 2:
	                nameLevel =  "二级美人";
	                break;
	            case 3:
	                nameLevel =  "三级美人";
	                break;
	            case 4:
	                nameLevel = "四级美人";
	                break;
	            case 5:
	                nameLevel = "五级美人";
	                break;
	                case 6:
	                nameLevel = "优雅美人";
	                break;
	                case 7:
	                nameLevel = "气质美人";
	                break;
	                case 8:
	                nameLevel = "超级美人";
	                break;
	                case 9:
	                nameLevel = "天仙美人";
	                break;
	                case 10:
	                nameLevel = "十全美人";
	                break;
	            default:
	                break;
	        }
	        return nameLevel;
	    }  
	  public static int getLevImageSourse(int lev){
			int imageId;
			// Levels 1 to 10 map to their own icon; any other value gets R.drawable.empty.
			switch (lev) {
			case 1:
					imageId = 	R.drawable.mine_icon_level_1;
					break;
			case 2:
					imageId = 	R.drawable.mine_icon_level_2;
					break;
			case 3:
					imageId = 	R.drawable.mine_icon_level_3;
					break;
			case 4:
					imageId = 	R.drawable.mine_icon_level_4;
					break;
		    case 5:
					imageId = 	R.drawable.mine_icon_level_5;
					break;
			case 6:
					imageId = 	R.drawable.mine_icon_level_6;
					break;
			case 7:
					imageId = 	R.drawable.mine_icon_level_7;
					break;
			case 8:
					imageId = 	R.drawable.mine_icon_level_8;
					break;
			case 9:
					imageId = 	R.drawable.mine_icon_level_9;
					break;	
			case 10:
					imageId = 	R.drawable.mine_icon_level_10;
					break;
			default:
				imageId = 	R.drawable.empty;
				break;
			}
			return imageId;
			}

}
