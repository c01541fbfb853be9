/*
 * Answers a contact-detail request with one JSON object for the contact named by the id parameter,
 * and GET goes to the same handler as POST. A missing, empty or non-integer id gets the JSON of a
 * new, unfilled ContactDetailJson. Otherwise the object gets the id and its star status, is filled
 * by fetchOnePersonOnEdit, and has its icon swapped for a default path when the icon holds "#".
 */
package cn.quavilix.contacts;

import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.contacts.domain.ContactDetailJson;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContactDetail extends BaseServlet {
    private static final long serialVersionUID=1L;


    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException { 
        response.setCharacterEncoding("utf-8");
        response.setContentType("applicatioin/json;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        PrintWriter out= response.getWriter();
        String id=request.getParameter("id");

        Log.d("contacts", "---------ContactDetail-------------");
        Log.d("contacts","id="+id);

        if(TextUtils.isEmpty(id)){

            Log.d("contacts", "id="+id);
            outNullJson(out);

        }else{

            // only numeric ids are accepted
            try{
                // The parsed value is thrown away and the call only checks the text: "12" passes,
                // while "abc" or "3000000000" (beyond int range) throws and the request gets the
                // empty JSON.
                Integer.parseInt(id);
            }catch(NumberFormatException e){
                Log.d("contacts", "NumberFormatException="+e);
                outNullJson(out);
                return;
            }

            ContactDetailJson oneperson=new ContactDetailJson();
            oneperson.id=id;
            oneperson.star=getRawContactStarStatus(id);
            //get the oneperson;
            fetchOnePersonOnEdit(oneperson.id,oneperson);
            // An icon of "#", compared ignoring case, is replaced by the web path of the default
            // contact icon before the object is printed.
            if("#".equalsIgnoreCase(oneperson.icon)){
                oneperson.icon="/icons/icon_df_contact.png";
            }

            Log.d("contacts","oneperson-OK");
            Log.d("contacts","oneperson-person.phone.size="+oneperson.phone.size());
            Log.d("contacts","oneperson-person.email.size="+oneperson.email.size());
            Log.d("contacts","oneperson-person.im.size="+oneperson.im.size());

            out.print(""+oneperson.toString());
        }
    }

    private void outNullJson(PrintWriter out){
        ContactDetailJson  oneperson=new ContactDetailJson();
        out.print(""+oneperson.toString());
    }


    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        doPost(request,response);
    }
}
