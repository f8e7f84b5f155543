/*
 * Holds two tables of int pairs and looks up a pair by its first element. Each lookup scans its
 * table in order and returns the first row whose first value equals the given id, or null when
 * none match. The ids 522 and 524 appear in both tables, so either lookup finds them.
 */
package ad.mimo.nativeinters;

public class DbtApiIds {

    //插屏视频
    public static final int[][] DBT_VIDEO_INTERS_API_IDS = {
            {522,22},
            {524,24},
    };

    public static final int[][] DBT_API_IDS = {
            {501,2},
            {502,4},
            {503,5},
            {504,6},
            {505,7},
            {506,8},
            {507,9},
            {508,10},
            {509,11},
            {510,12},
            {511,13},
            {512,14},
            {513,15},
            {514,16},
            {515,17},
            {516,18},
            {517,1},
            {518,3},
            {519,19},
            {520,20},
            {521,21},
            {522,22},
            {523,23},
            {524,24},
            {525,25},
            {526,26},
            {527,27},
            {528,28},
            {529,29},
            {530,30},
            {531,31},
            {532,32},
            {533,33},
            {534,34},
            {535,35},

            {536,36},
            {537,37},
            {538,38},
            {539,39},
            {540,40},
    };

    public static int[] getDbtApiIds(int adPlatId) {
        // Linear scan; the returned row is the table's own array, and the caller reads the paired
        // value from index 1.
        for (int[] ids : DBT_API_IDS) {
            if (ids[0] == adPlatId) {
                return ids;
            }
        }
        // Null for any id not listed, so callers must check before indexing.
        return null;
    }

    public static int[] getDbtVideoIntersApiIds(int adPlatId) {
        for (int[] ids : DBT_VIDEO_INTERS_API_IDS) {
            if (ids[0] == adPlatId) {
                return ids;
            }
        }
        return null;
    }
}
