// Stand-in for the host framework's base of scheduled jobs that work on the database.
package com.welroro.ccb.sfw.scheduling;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

public abstract class AbstractDatabaseConnectionAwareJob
{
   private JdbcTemplate _jdbcTemplate;

   @Autowired
   public void setDataSource( DataSource pDataSource )
   {
      _jdbcTemplate = new JdbcTemplate( pDataSource );
   }

   protected JdbcTemplate getJdbcTemplate()
   {
      return _jdbcTemplate;
   }
}
