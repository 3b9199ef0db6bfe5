// Stand-in for the host framework's searcher: a report query on the search class. The settings
// node of the searcher (getRootNodeKey) holds Criteria (criterion = "attribute operator", with the
// operators = < > <= >= like in, or "attribute = Class.key.attribute" for a match in another
// class) and Output (output name = attribute). The criteria ResultStart and ResultSize page the
// result; one row more than ResultSize is read so that the caller can tell whether more exist.
package com.welroro.ccb.sfw.domain;

import com.welroro.ccb.func.ect.ComponentException;
import com.welroro.ccb.func.ect.ValidationException;
import com.welroro.ccb.func.reg.Registry;
import com.welroro.ccb.func.reg.RegistryEntry;
import com.welroro.ccb.func.reg.RegistryNode;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;
import org.eclipse.persistence.queries.ReportQuery;
import org.eclipse.persistence.queries.ReportQueryResult;

public abstract class AbstractSearcher
{
   private final Map<String, String> _criteria = new LinkedHashMap<>();
   private final Map<String, String> _output = new LinkedHashMap<>();

   protected AbstractSearcher( String pSearcher ) throws ComponentException, ValidationException
   {
      RegistryNode node = Registry.getInstance().getNode( getRootNodeKey( pSearcher ) );
      if (node == null)
      {
         throw new ValidationException( "SFW.UnknownSearcher", new Object[] { pSearcher } );
      }
      for (RegistryEntry entry : node.getNode( "Criteria" ).listEntries())
      {
         _criteria.put( entry.getKey(), entry.getValue() );
      }
      for (RegistryEntry entry : node.getNode( "Output" ).listEntries())
      {
         _output.put( entry.getKey(), entry.getValue() );
      }
   }

   protected abstract String getRootNodeKey( String pSearcher );

   protected abstract String getSearchClassName();

   public abstract boolean isCriteriaNeeded();

   public String[] getDefaultOutput()
   {
      return _output.keySet().toArray( new String[0] );
   }

   public AttributeList find( String[] pCriteria, Object[] pValues, String[] pOutput, String[] pOrder, char[] pOrderDirection, boolean pIgnoreCase )
   {
      ReportQuery query = createQuery( pCriteria, pValues, pOutput, pIgnoreCase );
      for (int i = 0; i < pOrder.length; i++)
      {
         Expression order = path( query.getExpressionBuilder(), _output.get( pOrder[i] ) );
         query.addOrdering( pOrderDirection[i] == 'd' ? order.descending() : order.ascending() );
      }
      return execute( query );
   }

   public AttributeList findDistinct( String[] pCriteria, Object[] pValues, String[] pOutput, boolean pIgnoreCase )
   {
      ReportQuery query = createQuery( pCriteria, pValues, pOutput, pIgnoreCase );
      query.useDistinct();
      return execute( query );
   }

   private ReportQuery createQuery( String[] pCriteria, Object[] pValues, String[] pOutput, boolean pIgnoreCase )
   {
      ExpressionBuilder builder = new ExpressionBuilder();
      ReportQuery query = new ReportQuery( searchClass( getSearchClassName() ), builder );
      Expression where = null;
      long start = 0;
      long size = -1;
      for (int i = 0; i < pCriteria.length; i++)
      {
         if ("ResultStart".equals( pCriteria[i] ))
         {
            start = ((Number)pValues[i]).longValue();
            continue;
         }
         if ("ResultSize".equals( pCriteria[i] ))
         {
            size = ((Number)pValues[i]).longValue();
            continue;
         }
         String criterion = _criteria.get( pCriteria[i] );
         if (criterion == null)
         {
            throw new ValidationException( "SFW.UnknownSearchCriterion", new Object[] { pCriteria[i] } );
         }
         Expression condition = condition( builder, criterion.trim().split( "\\s+" ), pValues[i], pIgnoreCase );
         where = where == null ? condition : where.and( condition );
      }
      if (isCriteriaNeeded() && where == null)
      {
         throw new ValidationException( "SFW.SearchCriteriaMissing", null );
      }
      query.setSelectionCriteria( where );
      for (String output : pOutput)
      {
         query.addAttribute( output, path( builder, _output.get( output ) ) );
      }
      query.setFirstResult( (int)start );
      if (size >= 0)
      {
         query.setMaxRows( (int)(start + size + 1) );
      }
      return query;
   }

   private static Expression condition( ExpressionBuilder pBuilder, String[] pCriterion, Object pValue, boolean pIgnoreCase )
   {
      Expression attribute = path( pBuilder, pCriterion[0] );
      if (pCriterion.length > 2)
      {
         // A match in another class: attribute = package.Class.key.attribute
         String[] other = pCriterion[2].split( "\\.(?=[^.]+\\.[^.]+$)|\\.(?=[^.]+$)" );
         ExpressionBuilder otherBuilder = new ExpressionBuilder( searchClass( other[0] ) );
         ReportQuery match = new ReportQuery( otherBuilder.getQueryClass(), otherBuilder );
         match.addAttribute( other[1], otherBuilder.get( other[1] ) );
         match.setSelectionCriteria( otherBuilder.get( other[2] ).equal( pValue ) );
         return attribute.in( match );
      }
      if (pValue == null)
      {
         return attribute.isNull();
      }
      if (pIgnoreCase && pValue instanceof String)
      {
         attribute = attribute.toUpperCase();
         pValue = ((String)pValue).toUpperCase();
      }
      switch (pCriterion[1])
      {
         case "like": return attribute.like( (String)pValue );
         case "in": return attribute.in( (Collection<?>)pValue );
         case "<": return attribute.lessThan( pValue );
         case "<=": return attribute.lessThanEqual( pValue );
         case ">": return attribute.greaterThan( pValue );
         case ">=": return attribute.greaterThanEqual( pValue );
         default: return attribute.equal( pValue );
      }
   }

   private static Class<?> searchClass( String pClassName )
   {
      try
      {
         return Class.forName( pClassName );
      }
      catch (ClassNotFoundException e)
      {
         throw new ComponentException( "SFW.UnknownSearchClass", e );
      }
   }

   private static Expression path( ExpressionBuilder pBuilder, String pPath )
   {
      Expression expression = pBuilder;
      for (String attribute : pPath.split( "\\." ))
      {
         expression = expression.get( attribute );
      }
      return expression;
   }

   private AttributeList execute( ReportQuery pQuery )
   {
      AttributeList result = new AttributeList();
      for (Object row : (Collection<?>)TransactionContext.getCurrent().getSessionForQuery().executeQuery( pQuery ))
      {
         Map<String, Object> values = new LinkedHashMap<>();
         for (String name : ((ReportQueryResult)row).getNames())
         {
            values.put( name, ((ReportQueryResult)row).get( name ) );
         }
         result.add( values );
      }
      return result;
   }
}
