// Stand-in for the host framework's list of service values.
package com.welroro.ccb.common.soi;

import java.util.ArrayList;

public class SVLObjectList extends ArrayList<SVLObject>
{
   SVLObjectList()
   {
   }
}
