/*
 * Translates job-type access rights for a role between the security server's generic key/value
 * form and RolesScheduledJobType records. Adding builds a record from the role id and the two key
 * values; removing finds the record matching role, job type and action and deletes it; reading
 * turns each stored record for a role back into a key map tagged with this manager's type. The two
 * private helpers accept key values either already typed or as strings.
 */
package com.welroro.soics.ua.manager;

import com.ericsson.securityServer.domain.Role;
import com.ericsson.securityServer.manager.SpecialAccessRight;
import com.ericsson.securityServer.manager.SpecialAccessRightManager;
import com.ericsson.securityServer.manager.impl.DefaultSpecialAccessRight;
import com.welroro.ccb.sfw.manager.support.ManagerSupport;
import com.welroro.soics.ua.domain.RolesScheduledJobType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.springframework.stereotype.Component;

@Component("rolesScheduledJobTypeSpecialAccessRightManager")
public class RolesScheduledJobTypeSpecialAccessRightManager extends ManagerSupport implements SpecialAccessRightManager
{
   /**
    * Tag placed on every right built by getAccessRights, through getType.
    */
   public static final String TYPE = "jobType";
   /**
    * Both key names serve twice: as map keys inside a right's values and as database field names
    * in the removal query.
    */
   public static final String RIGHT_KEY_1 = "JOB_TYPE_ID";
   public static final String RIGHT_KEY_2 = "ACTION";
   
   /**
    * @see com.ericsson.securityServer.manager.SpecialAccessRightManager#addSpecialAccessRight(com.ericsson.securityServer.domain.Role, com.ericsson.securityServer.manager.SpecialAccessRight)
    * This method is invoked to add special right
    */
   public void addSpecialAccessRight(final Role pRole, final SpecialAccessRight pAccessRight)
   {
      RolesScheduledJobType right = createObject(RolesScheduledJobType.class);
      right.setRoleId(pRole.getId());
      right.setJobTypeId(getRightKeyValueOne(pAccessRight));
      right.setAction(getRightKeyValueTwo(pAccessRight));
   }
   
   /**
    * @see com.ericsson.securityServer.manager.SpecialAccessRightManager#removeSpecialAccessRight(com.ericsson.securityServer.domain.Role, com.ericsson.securityServer.manager.SpecialAccessRight)
    * This method is invoked to remove special right
    */
   public void removeSpecialAccessRight(final Role pRole, final SpecialAccessRight pAccessRight)
   {
      // A missing job type key reaches Long.valueOf with null and throws NumberFormatException
      // before any query runs.
      long rightKeyOne = getRightKeyValueOne(pAccessRight);
      char rightKeyTwo = getRightKeyValueTwo(pAccessRight);
      
      ExpressionBuilder vExp = new ExpressionBuilder();
      // All three conditions must hold, so a right is identified by role, job type and action
      // together.
      Expression vEx = vExp.getField("ROLE_ID").equal(pRole.getId()).and(vExp.getField(RIGHT_KEY_1).equal(rightKeyOne)).and(vExp.getField(RIGHT_KEY_2).equal(rightKeyTwo));
      RolesScheduledJobType right = readByQuery(RolesScheduledJobType.class, vEx);
      // No matching record means nothing to remove, so the call simply does nothing.
      if (right != null)
      {
         right.getInstanceForUpdate().delete();
      }
   }
   
   /**
    * @see com.ericsson.securityServer.manager.SpecialAccessRightManager#getAccessRights(com.ericsson.securityServer.domain.Role)
    * Method to read all special access rights for the specified role
    */
   public List<SpecialAccessRight> getAccessRights(final Role pRole)
   {
      List<RolesScheduledJobType> values = readListByQuery(RolesScheduledJobType.class, new ExpressionBuilder().getField("ROLE_ID").equal(pRole.getId()));
      List<SpecialAccessRight> rights = new ArrayList<SpecialAccessRight>();
      for (RolesScheduledJobType value : values)
      {
         // A fresh map per record keeps the returned rights from sharing values.
         Map<String, Object> rightMap = new HashMap<String, Object>();
         rightMap.put(RIGHT_KEY_1, value.getJobTypeId());
         // The char action is boxed to Character, which getRightKeyValueTwo accepts directly, so
         // rights returned here can be passed back to removeSpecialAccessRight.
         rightMap.put(RIGHT_KEY_2, value.getAction());
         rights.add(new DefaultSpecialAccessRight(getType(), rightMap));
      }
      return rights;
   }
   
   /**
    * @see com.ericsson.securityServer.manager.SpecialAccessRightManager#getType()
    * Method to return the access right type
    */
   public String getType()
   {
      return TYPE;
   }
   
   /**
    * Method to return rights key 1
    */
   private Long getRightKeyValueOne(final SpecialAccessRight pAccessRight)
   {
      // A String such as "42" is parsed to 42L; any other non-Long type throws ClassCastException.
      Object value = pAccessRight.getValues().get(RIGHT_KEY_1);
      if (value instanceof Long)
      {
         return (Long)value;
      }
      else
      {
         return Long.valueOf((String)value);
      }
   }
   
   /**
    * Method to return rights key 2
    */
   private char getRightKeyValueTwo(final SpecialAccessRight pAccessRight)
   {
      Object value = pAccessRight.getValues().get(RIGHT_KEY_2);
      if (value instanceof Character)
      {
         return (Character)value;
      }
      else
      {
         // Only the first character counts, so "R" and "Read" both give 'R'; an empty string
         // throws StringIndexOutOfBoundsException.
         return ((String)value).charAt(0);
      }
   }
}
