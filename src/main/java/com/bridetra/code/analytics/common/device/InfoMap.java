package com.bridetra.code.analytics.common.device;

import java.util.HashMap;

/**
 * 系统信息表
 */
class InfoMap extends HashMap<String, Object> {
}
