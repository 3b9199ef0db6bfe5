// Stand-in for the host framework's search result: one map of output name to value per row.
package com.welroro.ccb.sfw.domain;

import java.util.ArrayList;
import java.util.Map;

public class AttributeList extends ArrayList<Map<String, Object>>
{
}
