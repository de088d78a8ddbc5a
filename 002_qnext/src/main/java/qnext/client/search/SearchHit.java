/*
 * Parses one search result string of the form owner/port/zoneName/description into fields, and
 * sets the valid flag only when all four parts parse. Each hit wraps itself in a tree node so it
 * can be shown in a results tree, and it keeps its originating SearchObject so it can build a URL
 * that reruns the same search on the hit's zone.
 */
package qnext.client.search;

import com.zalrelix.sax.Utility;

import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

import qnext.client.url.QNURL;
import qnext.client.zone.ZoneExtension;

public class SearchHit
{
  //Fields
  //---------------------------------------------------------------------------
  private SearchObject search = null;
  private String ownerName = "Unknown";
  private int port = 0;
  private String zoneName = null;
  private String description = "";


  //Member objects
  //---------------------------------------------------------------------------
  private DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(this);

  //Result fields
  //---------------------------------------------------------------------------
  private boolean valid = false;


  //Constructor
  //---------------------------------------------------------------------------
  public SearchHit(SearchObject currentSearch, String resultInfo)
  {
    //Copy search
    search = currentSearch;
    //Break apart result - owner/port/zoneName/description
    StringTokenizer tokens = new StringTokenizer(resultInfo, "/");
    // StringTokenizer drops empty tokens, so "bob//zone/desc" yields three tokens and the hit
    // stays invalid with its defaults.
    if (tokens.countTokens() == 4)
    {
      //Try to parse into the component elements
      try 
      { 
	//Parse out result
	ownerName = tokens.nextToken();
	// A non-numeric port throws here and is caught below, leaving ownerName already overwritten
	// but valid still false.
	port = Integer.parseInt(tokens.nextToken());
	zoneName = tokens.nextToken();
	description = Utility.xmlDecode(tokens.nextToken());
	//Indicate the result is valid
	valid = true;
      }
      catch (Exception e)
      {
	//Do not display anything for invalid results
      }
    }
  }

  //Public methods
  //---------------------------------------------------------------------------
  public String toString() 
  {
    // For an invalid hit zoneName is still null, so this renders as 'null'.
    String result = "'" + zoneName + "'";
    result += " shared by " + ownerName;
    return result; 
  }

  public DefaultMutableTreeNode getTreeNode() { return treeNode; }

  public String getSearchUrl()
  {
    return ZoneExtension.buildUrl(port, zoneName) + "?search=" + QNURL.paramEncode(search.getSearchString());
  }

  public String getOwnerName() { return ownerName; }
  public String getDescription() { return description; }
  public int getPort() { return port; }
  public String getZoneName() { return zoneName; }
  public SearchObject getSearch() { return search; }

  public boolean isValid() { return valid; }
}//End SearchHit
