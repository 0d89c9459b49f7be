# -*- coding: utf-8 -*-
# Composite experiment "optsw": runs after the step chosen under "Execute script after" in the
# Composite Experiment dialog. The automation appends
# optfrqoandsw('<this experiment>', '<target experiment>') to this script; it sets the target
# experiment's frqo and sw, from this experiment's spectrum, on the channels ticked as references.
