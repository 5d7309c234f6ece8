/*
 * Html tag handler that turns each li element into an indented bullet line, keeping the nesting
 * depth in level across calls. An opening tag starts a line with two spaces per level and a
 * bullet; a closing tag indents the item's later lines to line up with the bullet text, then
 * lowers the level.
 */
package vn.com.cyvalin.android.view;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

public class ListTagHandler implements Html.TagHandler {
	boolean first = true;
 int level=0;
 int lastListItemPosition=0;
 @Override
 public void handleTag(final boolean opening, final String tag, final Editable output,
   final XMLReader xmlReader) {
	 if (tag.equals("li")) {
	        // A nested item first indents the enclosing item's own lines so far, as its close would.
	        if(opening && level>0){
	        	handleTag(false, tag, output, xmlReader);
	        	level++;
	        }
	        char lastEndChar=0;
	        if(output.length()>0){
	            lastEndChar=output.charAt(output.length()-1);
	        }
	        if(opening){
	        	level++;
	            lastListItemPosition=output.length();
	            StringBuilder tab =new StringBuilder();
	            for(int i=0;i<level;i++){
	            	tab.append("  ");
	            }
	            if(lastEndChar=='\n'){
	                output.append(tab+"\u2022  ");
	            }else{
	                output.append("\n"+tab+"\u2022  ");
	            }
	        }else{
	            // Closing at level 1 gives 2 + 3 = 5 spaces, the width of the "  •  " prefix, so
	            // wrapped lines start under the item text.
	            StringBuilder sbTab =new StringBuilder();
	            for(int i=0;i<level;i++){
	            	sbTab.append("  ");
	            }
	            if(sbTab.length()>0)
	            	sbTab.append("   ");
	            String tab=sbTab.toString();
	            // Walking backwards keeps earlier indices valid as inserts grow the text; the
	            // newline at lastListItemPosition, which began the bullet, is excluded.
	            for(int i=output.length()-1;i>lastListItemPosition;i--){
	                if(output.charAt(i)=='\n'){
	                	output.insert(i+1, tab);
	                }
	            }
	            // The enclosing item's close then indents only the lines after this item.
	            lastListItemPosition=output.length();
	            level--;
	        }
     
    }
 }
}
