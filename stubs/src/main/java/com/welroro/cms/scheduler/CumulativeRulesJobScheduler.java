// Stand-in for the cumulative rules module's scheduler bean: a request to run the rules of a
// contract again is kept in CUMULATIVE_RULES_REQUEST.
package com.welroro.cms.scheduler;

import com.welroro.Contract.bscs_core.Contract;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public class CumulativeRulesJobScheduler
{
   private JdbcTemplate _jdbcTemplate;

   @Autowired
   public void setDataSource( DataSource pDataSource )
   {
      _jdbcTemplate = new JdbcTemplate( pDataSource );
   }

   public void scheduleJob( Contract pContract )
   {
      _jdbcTemplate.update( "INSERT INTO CUMULATIVE_RULES_REQUEST (CO_ID, REQUEST_DATE) VALUES (?, CURRENT_TIMESTAMP)", pContract.getId() );
   }
}
