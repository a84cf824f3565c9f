/*
 * Holds the fields of one 64-character version record, cut out of the text at fixed character
 * positions. The static parse method checks that the text is non-null and exactly 64 characters
 * long, and returns null otherwise. This way the private constructor's substring calls stay in
 * range. The single-letter file level at position 21 picks which later fields are read. The year,
 * month, day, maintainer and dependency fields are set to empty strings in every branch. toString
 * renders all fields as flat JSON, and equals and hashCode cover all fourteen of them.
 */
package com.gardatia.config;

import java.io.Serializable;

import com.zalratec.core.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields are public and final, assigned once in the constructor, so callers read them
 * directly.
 */
public final class ReaderVersionInfo implements Serializable {
    private static final String TAG = ReaderVersionInfo.class.getSimpleName();

    public final String platform;         // 平台
    public final String subplatform;       // 子平台
    public final String fileType;         // 文件类型
    public final String customerId;       // 客户ID
    public final String fileSn;           // 文件序号
    public final String fileLevel;        // 文件级别
    public final String year;             // 年
    public final String month;            // 月
    public final String day;              // 日
    public final String version;          // 版本号
    public final String verflag;          // 版本标志
    public final String maintainerId;     // 软件维护者代号
    public final String dependVer;        // 依赖本文件的版本
    public final String compatibilityMatrix; // 兼容矩阵

    /**
     * Returns null for null or any length other than 64. TerminalInfo2.Builder2 stores that null
     * as-is.
     */
    public static ReaderVersionInfo parse(String text) {
        return isValid(text) ? new ReaderVersionInfo(text) : null;
    }

    private ReaderVersionInfo(String text) {
        // 字段取自 64 字符版本记录的固定偏移，其余字段取决于文件级别
        Logger2.log("READERVERSIONINFO", text);
        // The single characters at positions 5, 10, 20 and 22 are skipped between fields. For
        // example, platform is characters 0 to 4, subplatform 6 to 9 and customerId 16 to 19.
        platform = text.substring(0, 5);
        subplatform = text.substring(6, 10);
        fileType = text.substring(11, 16);
        customerId = text.substring(16, 20);

        fileLevel = text.substring(21, 22);
        fileSn = text.substring(23, 26);
        // fileLevel comes from substring and so is never null, which a String switch requires.
        // Level "P" reads version from 32 to 35 and verflag from 37 to 38.
        switch (fileLevel) {
            case "P":
                year = "";
                month = "";
                day = "";
                version = text.substring(32, 36);
                verflag = text.substring(37, 39);
                maintainerId = "";
                dependVer = "";
                compatibilityMatrix = "";
                break;
            // "F" and "B" share one layout: version stays at 32 to 35, the compatibility matrix
            // takes 37 to 40, and verflag moves to 42 to 43.
            case "F":
            case "B":
                year = "";
                month = "";
                day = "";
                version = text.substring(32, 36);
                verflag = text.substring(42, 44);
                maintainerId = "";
                dependVer = "";
                compatibilityMatrix = text.substring(37, 41);
                break;
            // "D" and any other letter leave every level-dependent field empty, so only the common
            // header fields carry data.
            case "D":
                year = "";
                month = "";
                day = "";
                version = "";
                verflag = "";
                maintainerId = "";
                dependVer = "";
                compatibilityMatrix = "";
                break;
            default:
                year = "";
                month = "";
                day = "";
                version = "";
                verflag = "";
                maintainerId = "";
                dependVer = "";
                compatibilityMatrix = "";
        }
    }

    @Override
    public String toString() {
        String tag = TAG;
        JSONObject json = new JSONObject();
        try {
            // For an instance built by parse every field is non-null, so all fourteen keys appear.
            // Empty strings stand where the level supplied nothing; for level "D" that includes
            // version and verflag.
            if (platform != null) {
                json.put("platform", platform);
            }

            if (subplatform != null) {
                json.put("subplatform", subplatform);
            }

            if (fileType != null) {
                json.put("file_type", fileType);
            }

            if (fileLevel != null) {
                json.put("file_level", fileLevel);
            }

            if (year != null) {
                json.put("year", year);
            }

            if (month != null) {
                json.put("month", month);
            }

            if (day != null) {
                json.put("day", day);
            }

            if (version != null) {
                json.put("version", version);
            }

            if (verflag != null) {
                json.put("verflag", verflag);
            }

            if (maintainerId != null) {
                json.put("maintainer_id", maintainerId);
            }

            if (dependVer != null) {
                json.put("depend_ver", dependVer);
            }

            if (fileSn != null) {
                json.put("file_sn", fileSn);
            }

            if (customerId != null) {
                json.put("customer_id", customerId);
            }

            if (compatibilityMatrix != null) {
                json.put("compatibility_matrix", compatibilityMatrix);
            }
        } catch (JSONException e) {
            // On a JSON error the exception is logged, and the keys added so far are returned.
            Logger2.logException(tag, e);
        }

        return json.toString();
    }

    private static boolean isValid(String fileVersion) {
        // Length is counted in chars, not bytes, matching the character offsets the constructor
        // uses.
        return fileVersion != null && fileVersion.length() == 64;
    }

    @Override
    public int hashCode() {
        // Standard 31-based accumulation over the same fourteen fields equals compares, so equal
        // records hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((compatibilityMatrix == null) ? 0
                : compatibilityMatrix.hashCode());
        result = prime * result
                + ((customerId == null) ? 0 : customerId.hashCode());
        result = prime * result + ((day == null) ? 0 : day.hashCode());
        result = prime * result
                + ((dependVer == null) ? 0 : dependVer.hashCode());
        result = prime * result
                + ((fileLevel == null) ? 0 : fileLevel.hashCode());
        result = prime * result + ((fileSn == null) ? 0 : fileSn.hashCode());
        result = prime * result
                + ((fileType == null) ? 0 : fileType.hashCode());
        result = prime * result
                + ((maintainerId == null) ? 0 : maintainerId.hashCode());
        result = prime * result + ((month == null) ? 0 : month.hashCode());
        result = prime * result
                + ((platform == null) ? 0 : platform.hashCode());
        result = prime * result
                + ((subplatform == null) ? 0 : subplatform.hashCode());
        result = prime * result + ((verflag == null) ? 0 : verflag.hashCode());
        result = prime * result + ((version == null) ? 0 : version.hashCode());
        result = prime * result + ((year == null) ? 0 : year.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReaderVersionInfo other = (ReaderVersionInfo) obj;
        // Each field pair counts as equal when both are null or String.equals holds; the first
        // mismatch returns false.
        if (compatibilityMatrix == null) {
            if (other.compatibilityMatrix != null)
                return false;
        } else if (!compatibilityMatrix.equals(other.compatibilityMatrix))
            return false;
        if (customerId == null) {
            if (other.customerId != null)
                return false;
        } else if (!customerId.equals(other.customerId))
            return false;
        if (day == null) {
            if (other.day != null)
                return false;
        } else if (!day.equals(other.day))
            return false;
        if (dependVer == null) {
            if (other.dependVer != null)
                return false;
        } else if (!dependVer.equals(other.dependVer))
            return false;
        if (fileLevel == null) {
            if (other.fileLevel != null)
                return false;
        } else if (!fileLevel.equals(other.fileLevel))
            return false;
        if (fileSn == null) {
            if (other.fileSn != null)
                return false;
        } else if (!fileSn.equals(other.fileSn))
            return false;
        if (fileType == null) {
            if (other.fileType != null)
                return false;
        } else if (!fileType.equals(other.fileType))
            return false;
        if (maintainerId == null) {
            if (other.maintainerId != null)
                return false;
        } else if (!maintainerId.equals(other.maintainerId))
            return false;
        if (month == null) {
            if (other.month != null)
                return false;
        } else if (!month.equals(other.month))
            return false;
        if (platform == null) {
            if (other.platform != null)
                return false;
        } else if (!platform.equals(other.platform))
            return false;
        if (subplatform == null) {
            if (other.subplatform != null)
                return false;
        } else if (!subplatform.equals(other.subplatform))
            return false;
        if (verflag == null) {
            if (other.verflag != null)
                return false;
        } else if (!verflag.equals(other.verflag))
            return false;
        if (version == null) {
            if (other.version != null)
                return false;
        } else if (!version.equals(other.version))
            return false;
        // The last field returns its comparison directly, so reaching it means the other thirteen
        // fields matched.
        if (year == null) {
            return other.year == null;
        } else return year.equals(other.year);
    }
}
